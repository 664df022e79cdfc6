/*
 * Serializable product batch record that maps snake_case JSON keys and carries an update timestamp
 * and a deleted flag defaulting to 0.
 */
package com.tn.rxindexpharmapos.data.local

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BatchMeta(
    val id: String,
    @SerialName("product_id") val productId: String,
    @SerialName("batch_no") val batchNo: String,
    val exp: String,
    @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0,
)
