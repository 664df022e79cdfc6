/*
 * Serializable medicine request keyed by id and brand; strength, maker and term default to empty,
 * and appVersion defaults to a new DeviceInfoDto's value.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedicineRequestDto(
    val id: String,
    val brand: String,
    val strength: String = "",
    val maker: String = "",
    val term: String = "",
    val appVersion: String = DeviceInfoDto().appVersion
)
