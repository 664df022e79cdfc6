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
    val yearlyCap: Int? = null,    // limit rocznych nagrod
    val code: String? = null,      // moj kod polecajacy
    val referredBy: ReferredByDto? = null,
    val canName: Boolean = false,  // czy moze wskazac polecajacego
    val joined: Int = 0,
    val paid: Int = 0,
    val monthsGiven: Int = 0,
    val monthsWaiting: Int = 0,
)
