/*
 * Serializable holder for an optional shop name and status; missing fields deserialize as null.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReferredByDto(
    val shopName: String? = null,
    val status: String? = null,
)
