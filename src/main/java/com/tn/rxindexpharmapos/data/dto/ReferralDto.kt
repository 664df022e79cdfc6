package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/**
 * Keys absent from the payload take these defaults, so an empty object decodes as on with one
 * month.
 */
@Serializable
data class ReferralDto(
    val on: Boolean = true,
    val months: Int = 1,
    val yearlyCap: Int? = null,    // yearly reward cap
    val code: String? = null,      // own referral code
    val referredBy: ReferredByDto? = null,
    val canName: Boolean = false,  // can name a referrer
    val joined: Int = 0,
    val paid: Int = 0,
    val monthsGiven: Int = 0,
    val monthsWaiting: Int = 0,
)
