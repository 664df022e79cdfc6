package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/** Reply of verify and refresh: the token pair, with the shop and this device when known. */
@Serializable
data class TokenReplyDto(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val shop: ShopDto? = null,
    val device: DeviceReplyDto? = null,
)
