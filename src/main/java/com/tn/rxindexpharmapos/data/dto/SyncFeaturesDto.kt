/*
 * Serializable sync feature flag; stockMoves falls back to false when the field is missing.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncFeaturesDto(
    val stockMoves: Boolean = false
)
