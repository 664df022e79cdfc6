/*
 * Suspending billing contract: plans, subscription and referral lookups return an ApiResult, while
 * lastKnown gives a plain nullable Subscription.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.domain.Referral
import com.tn.rxindexpharmapos.domain.model.BillingPlan
import com.tn.rxindexpharmapos.domain.model.Subscription

interface BillingRepository {
    suspend fun plans(): ApiResult<List<BillingPlan>>
    suspend fun currentSubscription(): ApiResult<Subscription>
    suspend fun referral(): ApiResult<Referral>
    suspend fun nameReferrer(phone: String): ApiResult<Referral>
    /**
     * A bare nullable value, so this call cannot report a failure through ApiResult.
     */
    suspend fun lastKnown(): Subscription?
    suspend fun forget()
}
