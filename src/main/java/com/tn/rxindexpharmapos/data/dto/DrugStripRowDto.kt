/*
 * Serializable pair of an id and its strip count, with the count serialized as strip_pc.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DrugStripRowDto(
    val id: String,
    @SerialName("strip_pc") val stripPc: Int,
)
