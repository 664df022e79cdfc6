package com.tn.rxindexpharmapos.core.network

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Turns every Ktor call into an `ApiResult`, and recovers from expired access tokens
 * by refreshing the session once and retrying the call.
 *
 * Recovery contract:
 *  - On a 401, the guard consults the token store first. If another call already
 *    refreshed (the stored token changed while we waited on the mutex), the call is
 *    simply retried with the current token.
 *  - The refresh itself runs inside [refreshMutex]: concurrent 401s coalesce into one
 *    refresh request, then all of them retry.
 *  - A rejected refresh (refresh 401, or 403 with a reason such as SHOP_CLOSED) clears
 *    the tokens with that reason and returns the original failure; any other refresh
 *    failure is returned as is and keeps the session.
 *  - A 401 that survives a successful refresh clears the session.
 */
class ApiGuard(private val tokenStore: AuthTokenStore) {
    /**
     * Kotlin's Mutex is not reentrant, so the refresher must call safe with refreshOn401 = false,
     * or a 401 inside it would wait on this lock forever.
     */
    private val refreshMutex = Mutex()

    /**
     * Refresh participant. Null → a 401 is terminal (no refresh possible).
     */
    var refresher: (suspend () -> ApiResult<Unit>)? = null

    /**
     * @param refreshOn401 false for the refresh endpoint itself (or any call that must
     *   not chain into another refresh); a 401 then fails terminally.
     */
    suspend fun <T> safe(refreshOn401: Boolean = true, block: suspend () -> T): ApiResult<T> {
        // Captured before the call, so that after waiting on the mutex a changed token shows
        // another caller has already refreshed.
        val tokenAtFailure = tokenStore.current
        val first = attempt(block)
        if (first !is ApiResult.Failure || first.error !is AppError.Unauthorized) return first
        if (!refreshOn401) return first

        when (val outcome = refreshSession(tokenAtFailure)) {
            RefreshOutcome.Refreshed -> {
                // The block runs a second time, so it must be safe to repeat.
                val retried = attempt(block)
                if (retried is ApiResult.Failure && retried.error is AppError.Unauthorized) {
                    // The refresh succeeded but the call is still rejected: end the session.
                    tokenStore.clear()
                }
                return retried
            }
            is RefreshOutcome.Rejected -> {
                tokenStore.clear(outcome.reason, outcome.pcLimit)
                // The caller sees its own 401, not the refresh error.
                return first
            }
            is RefreshOutcome.Unavailable -> return ApiResult.Failure(outcome.error)
        }
    }

    private suspend fun refreshSession(tokenAtFailure: String?): RefreshOutcome =
        refreshMutex.withLock {
            val now = tokenStore.current
            // A null token means the session was cleared, not refreshed, so it falls through to
            // the checks below instead of retrying.
            if (now != null && now != tokenAtFailure) return@withLock RefreshOutcome.Refreshed

            val refresher = refresher
            // Without a refresher or refresh token, tokens are cleared with a null reason.
            if (refresher == null || tokenStore.refreshToken == null) return@withLock RefreshOutcome.Rejected()

            when (val r = try {
                refresher()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                ApiResult.Failure(AppError.Unknown(e.message ?: "Refresh failed."))
            }) {
                is ApiResult.Success -> RefreshOutcome.Refreshed
                is ApiResult.Failure -> when (val e = r.error) {
                    is AppError.Unauthorized -> RefreshOutcome.Rejected(e.reason, e.pcLimit)
                    is AppError.Server -> if (e.code == 403)
                        // A 403 from refresh with no reason still ends the session, recorded as
                        // SHOP_CLOSED.
                        RefreshOutcome.Rejected(e.reason ?: "SHOP_CLOSED")
                    else RefreshOutcome.Unavailable(e)
                    else -> RefreshOutcome.Unavailable(e)
                }
            }
        }

    private sealed interface RefreshOutcome {
        data object Refreshed : RefreshOutcome
        data class Rejected(val reason: String? = null, val pcLimit: Int? = null) : RefreshOutcome
        data class Unavailable(val error: AppError) : RefreshOutcome
    }

    private suspend fun <T> attempt(block: suspend () -> T): ApiResult<T> {
        return try {
            ApiResult.Success(block())
        } catch (e: ClientRequestException) {
            val code = e.response.status.value
            // An unreadable or non-JSON body yields a ParsedError with null fields, so the default
            // messages below apply.
            val err = parseError(runCatching { e.response.bodyAsText() }.getOrNull())
            // Only the fallthrough 4xx branch reads Retry-After; a value that is not a whole
            // number of seconds becomes null.
            when (code) {
                401 -> ApiResult.Failure(AppError.Unauthorized(err.reason, err.pcLimit))
                403 -> ApiResult.Failure(
                    AppError.Server(403, err.message ?: "You don't have permission to do that.", err.reason),
                )
                404 -> ApiResult.Failure(AppError.Server(404, err.message ?: "Not found.", err.reason))
                400, 422 -> ApiResult.Failure(
                    AppError.Validation(
                        err.fieldErrors,
                        err.message ?: "Please check the details and try again.",
                        err.seq,
                        err.reason,
                    ),
                )
                else -> ApiResult.Failure(
                    AppError.Server(
                        code,
                        err.message ?: "Request failed ($code).",
                        err.reason,
                        e.response.headers["Retry-After"]?.trim()?.toIntOrNull(),
                    ),
                )
            }
        } catch (e: ServerResponseException) {
            val err = parseError(runCatching { e.response.bodyAsText() }.getOrNull())
            ApiResult.Failure(
                AppError.Server(e.response.status.value, err.message ?: "Server error. Please try again shortly."),
            )
        } catch (e: HttpRequestTimeoutException) {
            // Timeouts are reported as Network, the same as lost connectivity.
            ApiResult.Failure(AppError.Network)
        } catch (e: CancellationException) {
            // Cancellation is not a failure; it must propagate instead of being
            // swallowed by the generic Throwable catch below.
            throw e
        } catch (e: Throwable) {
            if (isConnectivity(e)) ApiResult.Failure(AppError.Network)
            else ApiResult.Failure(AppError.Unknown(e.message ?: "Something went wrong."))
        }
    }

    private data class ParsedError(
        val message: String?,
        val fieldErrors: Map<String, String>,
        val seq: Long? = null,
        val reason: String? = null,
        val pcLimit: Int? = null,
    )

    private fun parseError(body: String?): ParsedError {
        if (body.isNullOrBlank()) return ParsedError(null, emptyMap())
        return try {
            val raw = appJson.decodeFromString(RawApiError.serializer(), body)
            ParsedError(
                message = raw.message ?: raw.error,
                fieldErrors = raw.errors?.mapValues { (_, v) -> v.flatten() } ?: emptyMap(),
                seq = raw.seq,
                reason = raw.reason,
                pcLimit = raw.pcLimit,
            )
        } catch (_: Throwable) {
            ParsedError(null, emptyMap())
        }
    }

    private fun isConnectivity(e: Throwable): Boolean {
        var cur: Throwable? = e
        while (cur != null) {
            // The whole cause chain is matched by class name, so a wrapped SocketTimeoutException
            // counts. Classes without a simple name get an empty string and never match.
            val n = cur::class.simpleName.orEmpty()
            if (n.contains("Connect") || n.contains("Socket") || n.contains("UnknownHost") ||
                n.contains("UnresolvedAddress") || n.contains("IOException") || n.contains("Timeout")
            ) return true
            cur = cur.cause
        }
        return false
    }
}

/**
 * Flatten any JSON payload into one readable string. A primitive yields its content;
 * arrays and objects join their elements (object values) with `"; "`, using each
 * primitive's content and the JSON text of anything nested.
 */
internal fun JsonElement.flatten(): String = when (this) {
  is JsonPrimitive -> content
  is JsonArray -> joinToString("; ") { (it as? JsonPrimitive)?.content ?: it.toString() }
  is JsonObject -> values.joinToString("; ") {
    (it as? JsonPrimitive)?.content ?: it.toString()
  }
}
