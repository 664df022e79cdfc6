package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/** One page of drug database changes. */
@Serializable
data class DrugDbChangesDto(
    val version: Long = 0,
    val since: Long = 0,
    val hasMore: Boolean = false,
    val rows: List<DrugRowDto> = emptyList()
)
