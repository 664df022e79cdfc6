/*
 * Posts medicine requests and feedback to the team endpoints. Each call runs inside guard.safe, so
 * callers get an ApiResult with the same reply type instead of a raw response.
 */
package com.tn.rxindexpharmapos.data.remote

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.FeedbackDto
import com.tn.rxindexpharmapos.data.dto.MedicineRequestDto
import com.tn.rxindexpharmapos.data.dto.TeamRequestReplyDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.appendPathSegments

/**
 * Team requests:
 *  - `POST /app/medicine-requests` — sends a medicine request.
 *  - `POST /app/feedback` — sends feedback.
 */
class TeamRequestApi(
    private val client: HttpClient,
    private val guard: ApiGuard,
) {

    /**
     * The response is read as TeamRequestReplyDto, a type inferred from the declared return.
     * guard.safe decides how failures become an ApiResult.
     */
    suspend fun medicine(body: MedicineRequestDto): ApiResult<TeamRequestReplyDto> = guard.safe {
        client.post {
            // The segments are appended to whatever URL the client already holds, so the host
            // comes from the client's setup.
            url { appendPathSegments("app", "medicine-requests") }
            setBody(body)
        }.body()
    }

    /**
     * This follows the same flow as medicine; only the path and the body type differ.
     */
    suspend fun feedback(body: FeedbackDto): ApiResult<TeamRequestReplyDto> = guard.safe {
        client.post {
            url { appendPathSegments("app", "feedback") }
            setBody(body)
        }.body()
    }
}
