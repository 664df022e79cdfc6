/*
 * Decodes a sync push reply; the defaults turn absent keys into empty lists or a null server time.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushReplyDto(
    val applied: List<Long> = emptyList(),
    val skipped: List<SyncSkippedDto> = emptyList(),
    val serverTime: Long? = null,
)
