package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/** Versioned list of strip counts per id. */
@Serializable
data class DrugStripsDto(
    val version: Long = 0L,
    val rows: List<DrugStripRowDto> = emptyList(),
)
