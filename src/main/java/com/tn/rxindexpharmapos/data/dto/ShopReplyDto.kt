/*
 * Wraps an optional shop under a "shop" key for kotlinx serialization.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/**
 * A missing "shop" key decodes to null.
 */
@Serializable
data class ShopReplyDto(
    val shop: ShopDto? = null,
)
