/*
 * Serializable holder for a required Long seq and an optional reason, which is null when absent.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncSkippedDto(val seq: Long, val reason: String? = null)
