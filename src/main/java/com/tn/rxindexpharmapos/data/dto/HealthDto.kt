/*
 * Serializable health status; fields missing when decoding fall back to false or null.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class HealthDto(
    val ok: Boolean = false,
    val drugdbVersion: Long? = null,
    val mirrorRefreshedAt: String? = null
)
