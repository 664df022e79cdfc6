/*
 * Serializable drug database status holding version, count and an optional strips value.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DrugDbStatusDto(
    val version: Long = 0,
    val count: Long = 0,
    val strips: Long? = null,
)
