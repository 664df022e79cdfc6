/*
 * Holds one drug row decoded by kotlinx.serialization, mapping snake_case keys onto properties;
 * only id, brand and row_version are required.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The price is a whole count of paisa held in a Long, and is_active is an Int that becomes 1 when
 * the key is absent.
 */
@Serializable
data class DrugRowDto(
    val id: String,
    val brand: String,
    val strength: String? = null,
    val generic: String? = null,
    val maker: String? = null,
    val form: String? = null,
    @SerialName("pack_size") val packSize: String? = null,
    @SerialName("mrp_paisa") val mrpPaisa: Long? = null,
    @SerialName("pcs_per_strip") val pcsPerStrip: Int? = null,
    @SerialName("strips_per_box") val stripsPerBox: Int? = null,
    val popularity: Int? = null,
    @SerialName("is_active") val isActive: Int = 1,
    @SerialName("row_version") val rowVersion: Long
)
