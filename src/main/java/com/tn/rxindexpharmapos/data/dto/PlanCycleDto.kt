/*
 * Serializable record of a cycle string with a paisa amount and day count, both defaulting to zero
 * when absent.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlanCycleDto(
    val cycle: String,
    val amountPaisa: Long = 0L,
    val days: Int = 0,
)
