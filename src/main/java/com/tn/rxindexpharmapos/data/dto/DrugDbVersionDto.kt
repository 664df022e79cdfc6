/*
 * Serializable drug database version record, where any field missing from decoded input becomes
 * zero.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DrugDbVersionDto(
    val version: Long = 0,
    val count: Long = 0,
    val sizeBytes: Long = 0,
)
