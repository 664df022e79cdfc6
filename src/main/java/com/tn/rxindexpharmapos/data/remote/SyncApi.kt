/*
 * Sends local sync items to the server and fetches changes for one entity after a cursor, over
 * HTTP. Each request runs inside guard.safe, which yields an ApiResult. push posts the batch to
 * sync/push, and pull reads sync/pull using query parameters.
 */
package com.tn.rxindexpharmapos.data.remote

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.SyncItemDto
import com.tn.rxindexpharmapos.data.dto.SyncPullReplyDto
import com.tn.rxindexpharmapos.data.dto.SyncPushReplyDto
import com.tn.rxindexpharmapos.data.dto.SyncPushRequestDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.appendPathSegments

/**
 * Sync transport. Every call runs through [ApiGuard] and returns
 * an [ApiResult].
 *
 * The Idempotency-Key is `device_id:first_seq-last_seq`, deterministic
 * per batch, so a retried POST of the same batch carries the same key.
 */
class SyncApi(
    private val client: HttpClient,
    private val guard: ApiGuard,
) {
    suspend fun push(
        deviceId: String,
        batch: List<SyncItemDto>,
    ): ApiResult<SyncPushReplyDto> = guard.safe {
        // The key below reads seq from the batch's first and last list positions, not its smallest
        // and largest values. For example, device "d1" with seqs 5, 7, 9 gives "d1:5-9".
        require(batch.isNotEmpty()) { "push called with an empty batch" }
        client.post {
            url { appendPathSegments("sync", "push") }
            header(
                "Idempotency-Key",
                "$deviceId:${batch.first().seq}-${batch.last().seq}",
            )
            setBody(SyncPushRequestDto(deviceId, batch))
        }.body()
    }

    suspend fun pull(
        entity: String,
        cursor: String,
        history: String = "recent",
        limit: Int = 500,
    ): ApiResult<SyncPullReplyDto> = guard.safe {
        client.get {
            url { appendPathSegments("sync", "pull") }
            parameter("entity", entity)
            // A blank cursor such as "" or "  " is sent as "0".
            parameter("cursor", cursor.ifBlank { "0" })
            parameter("history", history)
            parameter("limit", limit)
        }.body()
    }
}
