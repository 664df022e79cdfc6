package com.tn.rxindexpharmapos.data.local

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A change of a batch's stock in pieces, queued for the server instead of rewriting the batch. */
@Serializable
data class StockMove(
    val id: String,
    @SerialName("batch_id") val batchId: String,
    @SerialName("delta_pc") val deltaPc: Int,
    val reason: String,
    @SerialName("ref_id") val refId: String? = null,
    val at: Long,
)
