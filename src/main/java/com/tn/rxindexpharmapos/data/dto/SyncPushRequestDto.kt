/*
 * Serializable push payload carrying a device identifier and a batch of sync items; both fields
 * are required.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushRequestDto(
    val deviceId: String,
    val batch: List<SyncItemDto>,
)
