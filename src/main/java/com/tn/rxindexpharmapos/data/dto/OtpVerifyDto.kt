package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/**
 * OTP verification request. `shop` and `referrerPhone` are optional
 * and left out of the payload when null.
 */
@Serializable
data class OtpVerifyDto(
    val phone: String,
    val code: String,
    val purpose: String,
    val deviceId: String,
    val device: DeviceInfoDto = DeviceInfoDto(),
    val shop: ShopSignupDto? = null,
    val referrerPhone: String? = null,
)
