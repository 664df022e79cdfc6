package com.tn.rxindexpharmapos.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Generic API error body. All fields optional.
 *
 *   - `errors` is a field-keyed map of validation messages.
 *   - `reason`/`pcLimit` describe a PC limit failure.
 */
@Serializable
data class RawApiError(
    val message: String? = null,
    val error: String? = null,
    val errors: Map<String, JsonElement>? = null,
    val seq: Long? = null,
    val reason: String? = null,
    val pcLimit: Int? = null
)
