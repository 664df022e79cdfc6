/*
 * Serializable subscription record; each of its three string fields defaults to null when absent.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionDto(
    val status: String? = null,
    val endsAt: String? = null,
    val plan: String? = null
)
