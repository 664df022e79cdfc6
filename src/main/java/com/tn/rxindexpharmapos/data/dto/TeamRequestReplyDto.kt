/*
 * Serializable reply where both id and status are optional and become null when missing.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TeamRequestReplyDto(val id: String? = null, val status: String? = null)
