package com.tn.rxindexpharmapos.data.remote

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.HealthDto
import com.tn.rxindexpharmapos.data.dto.MeReplyDto
import com.tn.rxindexpharmapos.data.dto.ShopReplyDto
import com.tn.rxindexpharmapos.data.dto.ShopUpdateDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.appendPathSegments
import io.ktor.http.fromHttpToGmtDate

/** `me` endpoints — the device's shop and the server-clock seed — plus the health probe. */
class MeApi(private val client: HttpClient, private val guard: ApiGuard) {

    /** The shop bound to this device's token. The `Date` response header — captured here,
     *  where the raw response is still in hand — becomes the reply's `serverTime`; `null`
     *  when it's absent or unparsable. */
    suspend fun me(): ApiResult<MeReplyDto> = guard.safe {
        // Kept as the raw HttpResponse rather than decoding directly, because the Date header must
        // be read alongside the decoded body.
        val response: HttpResponse = client.get { url { appendPathSegments("me") } }
        // The header has whole-second precision; take the last millisecond of that second.
        val serverTime = response.headers["Date"]
            ?.let { runCatching { it.fromHttpToGmtDate().timestamp + 999 }.getOrNull() }
        // Any serverTime the body itself carries is replaced by the header value, so a missing or
        // unparsable Date header yields null even if the body had one.
        response.body<MeReplyDto>().copy(serverTime = serverTime)
    }

    /** The shop edit (`PUT /me/shop`). */
    suspend fun updateShop(update: ShopUpdateDto): ApiResult<ShopReplyDto> = guard.safe {
        // Both segments are appended in order, giving the me/shop path.
        client.put { url { appendPathSegments("me", "shop") }; setBody(update) }
            .body<ShopReplyDto>()
    }

    /** Liveness probe (`GET /health`). */
    suspend fun health(): ApiResult<HealthDto> = guard.safe {
        client.get { url { appendPathSegments("health") } }.body<HealthDto>()
    }
}
