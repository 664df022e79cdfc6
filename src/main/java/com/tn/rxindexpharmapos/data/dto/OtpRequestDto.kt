/*
 * Serializable OTP request pairing a phone number with a plain purpose string whose values
 * OtpPurpose lists.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestDto(
    val phone: String,
    val purpose: String,
)
