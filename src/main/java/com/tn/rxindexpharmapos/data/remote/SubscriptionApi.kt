/*
 * Makes subscription and referral HTTP calls through a shared client, decoding each reply into the
 * DTO its return type names. Each call runs inside guard.safe, so callers receive an ApiResult
 * rather than the raw response.
 */
package com.tn.rxindexpharmapos.data.remote

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.PlansReplyDto
import com.tn.rxindexpharmapos.data.dto.ReferralDto
import com.tn.rxindexpharmapos.data.dto.ReferrerBodyDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.appendPathSegments

class SubscriptionApi(private val client: HttpClient, private val guard: ApiGuard) {
    suspend fun plans(): ApiResult<PlansReplyDto> = guard.safe {
        client.prepareGet { url { appendPathSegments("subscription", "plans") } }
            .execute().body()
    }

    suspend fun referral(): ApiResult<ReferralDto> = guard.safe {
        client.prepareGet { url { appendPathSegments("referral") } }
            .execute().body()
    }

    /**
     * Posts to the same referral path that referral() reads with GET, sending the phone inside
     * ReferrerBodyDto; the reply decodes to the same ReferralDto.
     */
    suspend fun nameReferrer(phone: String): ApiResult<ReferralDto> = guard.safe {
        client.preparePost {
            url { appendPathSegments("referral") }
            setBody(ReferrerBodyDto(phone))
        }.execute().body()
    }
}
