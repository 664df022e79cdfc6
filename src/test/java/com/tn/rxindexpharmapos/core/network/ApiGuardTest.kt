/*
 * Checks how ApiGuard, seated inside TeamRequestApi, handles HTTP answers, using a Ktor MockEngine
 * that plays the server. Each request's bearer token comes from the shared AuthTokenStore, is
 * recorded in `seen`, and is passed to a per-test `answer` function that picks the status and
 * body. The tests cover three cases: a 401 followed by a working refresh and a retry, a 401
 * followed by a refused refresh, and the mapping of error bodies to AppError. The last test checks
 * the tokens' storage line format.
 */
package com.tn.rxindexpharmapos.core.network

import com.tn.rxindexpharmapos.data.remote.TeamRequestApi
import com.tn.rxindexpharmapos.data.dto.FeedbackDto
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ApiGuardTest {
    private val json = headersOf(HttpHeaders.ContentType, "application/json")
    /**
     * The store starts with access token "old" and refresh token "r1". The guard and the client's
     * default request both read this same store.
     */
    private val store = AuthTokenStore(InMemoryTokenStorage()).apply { set("old", "r1") }
    private val guard = ApiGuard(store)
    /**
     * Holds every token the mock server received, in order, with the "Bearer " prefix removed.
     * Null means the request carried no token.
     */
    private val seen = mutableListOf<String?>()

    private fun api(answer: (String?) -> Pair<HttpStatusCode, String>) = TeamRequestApi(HttpClient(MockEngine { req ->
        val auth = req.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
        seen += auth
        val (status, body) = answer(auth)
        respond(body, status, json)
    }) {
        // With expectSuccess set, Ktor throws on any non-2xx status. The statuses these tests
        // expect therefore reach ApiGuard as exceptions, which it must turn into ApiResult values.
        expectSuccess = true
        install(ContentNegotiation) { json(appJson) }
        // store.current is read again for each request. This is why the retry after a refresh
        // carries the new token instead of the one the first call used.
        defaultRequest { contentType(ContentType.Application.Json); store.current?.let { bearerAuth(it) } }
    }, guard)

    private fun send(a: TeamRequestApi) = runBlocking { a.feedback(FeedbackDto("f1", "price", "wrong price")) }

    @Test fun `a 401 is answered by one refresh, then the call is retried with the new token`() {
        var refreshes = 0
        // The refresher stores a new access token with a null refresh token. The assertion on
        // refreshToken below shows that a null keeps the existing "r1".
        guard.refresher = { refreshes++; store.set("new", null); ApiResult.Success(Unit) }
        val a = api { if (it == "new") HttpStatusCode.OK to """{"id":"f1","status":"OPEN"}""" else HttpStatusCode.Unauthorized to "{}" }
        assertEquals<Any>(ApiResult.Success(com.tn.rxindexpharmapos.data.dto.TeamRequestReplyDto("f1", "OPEN")), send(a))
        assertEquals(1, refreshes)
        // Exactly two requests are made: the first fails with 401 on "old", and the single retry
        // uses "new".
        assertEquals(listOf<String?>("old", "new"), seen)
        assertEquals("r1", store.refreshToken)
    }

    @Test fun `a refused refresh ends the session with its reason`() {
        // The refused refresh is a 403. The session's lost reason becomes "SHOP_CLOSED", while the
        // returned error carries the reason and pcLimit from the original 401 body, not from the
        // refresh failure.
        guard.refresher = { ApiResult.Failure(AppError.Server(403, "closed")) }
        val r = send(api { HttpStatusCode.Unauthorized to """{"reason":"PC_LIMIT","pcLimit":2}""" })
        assertEquals(ApiResult.Failure(AppError.Unauthorized("PC_LIMIT", 2)), r)
        assertNull(store.current)
        assertEquals("SHOP_CLOSED", store.lostReason)
    }

    @Test fun `error bodies map to the app's errors`() {
        // mapOf keeps insertion order, so the results line up one-to-one with the expected list.
        val cases = mapOf(
            HttpStatusCode.UnprocessableEntity to """{"message":"Bad","errors":{"phone":["short","digits"]},"seq":4}""",
            HttpStatusCode.TooManyRequests to """{"error":"Slow down","reason":"RATE_LIMIT"}""",
            HttpStatusCode.ServiceUnavailable to "oops",
            HttpStatusCode.Forbidden to "",
        )
        // The field lists under "errors" are joined with "; ". A 429 takes its message from
        // "error". A non-JSON body or an empty body falls back to fixed text chosen by status.
        val got = cases.map { (status, body) -> (send(api { status to body }) as ApiResult.Failure).error }
        assertEquals(listOf(
            AppError.Validation(mapOf("phone" to "short; digits"), "Bad", 4),
            AppError.Server(429, "Slow down", "RATE_LIMIT"),
            AppError.Server(503, "Server error. Please try again shortly."),
            AppError.Server(403, "You don't have permission to do that."),
        ), got)
        // None of these statuses is 401, so no refresh runs and the token is left as it was.
        assertEquals("old", store.current)
    }

    @Test fun `tokens survive the storage's line format`() {
        // A null refresh token must survive the round trip as null.
        assertEquals(PersistedTokens("a", null), decode(encode("a", null)))
        assertEquals(PersistedTokens("a", "b"), decode(encode("a", "b")))
    }
}
