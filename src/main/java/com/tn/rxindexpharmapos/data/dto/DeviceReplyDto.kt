/*
 * Serializable reply holding an optional id and letter.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so JSON missing either key still decodes.
 */
@Serializable
data class DeviceReplyDto(
    val id: String? = null,
    val letter: String? = null
)
