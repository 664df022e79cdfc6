/*
 * Serializable record in which a missing perBills becomes 100, pricePaisa zero and maxPaisa null.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlanUsageDto(
    val perBills: Int = 100,
    val pricePaisa: Long = 0L,
    val maxPaisa: Long? = null,
)
