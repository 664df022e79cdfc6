package com.tn.rxindexpharmapos.data.remote

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.DeviceInfoDto
import com.tn.rxindexpharmapos.data.dto.LogoutRequestDto
import com.tn.rxindexpharmapos.data.dto.OtpRequestDto
import com.tn.rxindexpharmapos.data.dto.OtpRequestReplyDto
import com.tn.rxindexpharmapos.data.dto.OtpVerifyDto
import com.tn.rxindexpharmapos.data.dto.RefreshRequestDto
import com.tn.rxindexpharmapos.data.dto.ShopSignupDto
import com.tn.rxindexpharmapos.data.dto.TokenReplyDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import io.ktor.http.appendPathSegments

/**
 * Thin client for the auth endpoints:
 *   POST /auth/otp/request, POST /auth/otp/verify, POST /auth/refresh, POST /auth/logout.
 *
 * Methods RETURN [ApiResult]; every call runs through [ApiGuard.safe].
 */
class AuthApi(
    private val client: HttpClient,
    private val guard: ApiGuard,
) {

    /**
     * `POST /auth/otp/request` → [OtpRequestReplyDto].
     * A **204 No Content** answer is treated as the default reply.
     */
    suspend fun requestOtp(
        phone: String,
        purpose: String,
    ): ApiResult<OtpRequestReplyDto> = guard.safe(false) {
        val response = client.post {
            // These segments go after any path the request URL already carries, so the host and
            // base path are not set in this class.
            url { appendPathSegments("auth", "otp", "request") }
            setBody(OtpRequestDto(phone = phone.trim(), purpose = purpose))
        }
        // A 204 has no body to deserialize, so an empty default reply stands in for it and callers
        // always get a value.
        if (response.status == HttpStatusCode.NoContent) OtpRequestReplyDto() else response.body()
    }

    /**
     * `POST /auth/otp/verify` → tokens. Phone and code are trimmed; [shop] and [referrerPhone]
     * are optional and forwarded as given.
     */
    suspend fun verifyOtp(
        phone: String,
        code: String,
        purpose: String,
        deviceId: String,
        device: DeviceInfoDto,
        shop: ShopSignupDto? = null,
        referrerPhone: String? = null,
    ): ApiResult<TokenReplyDto> = guard.safe(false) {
        client.post {
            url { appendPathSegments("auth", "otp", "verify") }
            // Only the phone and code are trimmed; every other field, including null optionals, is
            // passed through unchanged.
            setBody(
                OtpVerifyDto(
                    phone = phone.trim(),
                    code = code.trim(),
                    purpose = purpose,
                    deviceId = deviceId,
                    device = device,
                    shop = shop,
                    referrerPhone = referrerPhone,
                ),
            )
        }.body<TokenReplyDto>()
    }

    /** `POST /auth/refresh` → a new token pair. */
    suspend fun refresh(refreshToken: String): ApiResult<TokenReplyDto> = guard.safe(false) {
        client.post {
            url { appendPathSegments("auth", "refresh") }
            // Unlike the phone and code, the refresh token is sent exactly as given, without
            // trimming.
            setBody(RefreshRequestDto(refreshToken = refreshToken))
        }.body<TokenReplyDto>()
    }

    /** `POST /auth/logout`; the response body is ignored. */
    suspend fun logout(refreshToken: String): ApiResult<Unit> = guard.safe(false) {
        client.post {
            url { appendPathSegments("auth", "logout") }
            // The lambda is expected to yield Unit, so the response is dropped without reading its
            // body; an empty reply is fine here.
            setBody(LogoutRequestDto(refreshToken = refreshToken))
        }
    }
}
