package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * All sections are nullable and optional, so a missing section decodes as null.
 */
@Serializable
data class MeReplyDto(
    val shop: ShopDto? = null,
    val user: UserDto? = null,
    val subscription: SubscriptionDto? = null,
    val drugdb: DrugDbStatusDto? = null,
    val device: DeviceReplyDto? = null,
    val sync: SyncFeaturesDto? = null,
    // Not serialized; always null after decoding.
    @Transient val serverTime: Long? = null,
)
