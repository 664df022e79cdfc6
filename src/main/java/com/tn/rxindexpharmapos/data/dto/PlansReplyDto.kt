/*
 * Serializable reply pairing a plan list with website data; absent fields fall back to these
 * defaults.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlansReplyDto(
    val plans: List<PlanDto> = emptyList(),
    val website: PlansWebsiteDto = PlansWebsiteDto(),
)
