package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Wire shape for one sync change item. */
@Serializable
data class SyncItemDto(
    val seq: Long,
    val entity: String,
    val entityId: String,
    val op: String,
    val payload: JsonObject,
)
