package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/** The new shop sent with a sign-up verify; blank optional fields go as null. */
@Serializable
data class ShopSignupDto(
    val shopName: String,
    val ownerName: String? = null,
    val address: String? = null,
    val phone: String,
    val license: String? = null,
)
