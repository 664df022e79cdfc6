/*
 * Holds a serializable shop update whose fields all default to null, so a caller can set only
 * some.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ShopUpdateDto(
    val name: String? = null,
    val ownerName: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val license: String? = null,
    val updatedAt: Long? = null
)
