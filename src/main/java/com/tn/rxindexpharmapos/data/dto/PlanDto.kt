/*
 * Holds one plan record for kotlinx.serialization, with cycles, usage, two feature lists,
 * availability flags and an amount in paisa.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding needs only id and name; any missing key takes the default shown below.
 */
@Serializable
data class PlanDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val cycles: List<PlanCycleDto> = emptyList(),
    val usage: PlanUsageDto? = null,
    val website: Boolean = false,
    val available: Boolean = true,
    val comingSoon: Boolean = false,
    val nameBn: String? = null,
    val features: List<String> = emptyList(),
    val featuresEn: List<String> = emptyList(),
    val months: Int = 1,
    val amountPaisa: Long = 0,
    val maxPcs: Int? = null,
)
