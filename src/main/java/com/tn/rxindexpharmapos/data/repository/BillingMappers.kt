/*
 * Turns the server's account and referral replies into domain objects. The first mapping works out
 * a Subscription's status, end date and trial flag from the subscription and shop parts of the
 * reply. The second copies the referral counts and reduces the referrer to a shop name and a paid
 * flag.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.util.isoToMillis
import com.tn.rxindexpharmapos.data.dto.MeReplyDto
import com.tn.rxindexpharmapos.data.dto.ReferralDto
import com.tn.rxindexpharmapos.domain.Referral
import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.domain.model.Subscription

internal fun toDomain(dto: MeReplyDto): Subscription {
        // Every nested part of the reply may be absent; any field read through a missing part
        // becomes null. SubStatus.of therefore also receives null when there is no subscription
        // part.
        val status = SubStatus.of(dto.subscription?.status)
        // With no subscription end, the shop's trial end is used instead. So an expired
        // subscription without its own end date always counts as a trial below.
        val endsAt = dto.subscription?.endsAt ?: dto.shop?.trialEndsAt
        // An expired subscription still counts as a trial when it ended
        // exactly when the shop's trial did.
        val isRealTrial = status == SubStatus.TRIAL ||
            (status == SubStatus.EXPIRED &&
                isoToMillis(endsAt) == isoToMillis(dto.shop?.trialEndsAt))
        // trial carries the derived flag rather than the raw status, so an expired subscription
        // that ended at the trial end still reports true.
        return Subscription(
            status = status,
            plan = dto.subscription?.plan,
            endsAt = endsAt,
            accountPhone = dto.user?.phone,
            stripsVersion = dto.drugdb?.strips,
            trial = isRealTrial,
            serverTime = dto.serverTime,
        )
    }

/**
 * A referrer with no shop name maps to an empty string, so null means no referrer at all.
 * referrerPaid is true only for the exact status PAID.
 */
internal fun toDomain(dto: ReferralDto): Referral = Referral(
    on = dto.on,
    months = dto.months,
    yearlyCap = dto.yearlyCap,
    code = dto.code,
    referredBy = dto.referredBy?.let { rb -> rb.shopName.orEmpty() },
    referredPaid = dto.referredBy?.status == "PAID",
    canName = dto.canName,
    joined = dto.joined,
    paid = dto.paid,
    monthsGiven = dto.monthsGiven,
    monthsWaiting = dto.monthsWaiting,
)
