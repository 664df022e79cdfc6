package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Reply to a sync pull: the entity's rows as `JsonObject`s plus pagination fields. Every field
 * is optional with a default, so a reply with missing fields still decodes. */
@Serializable
data class SyncPullReplyDto(
    val entity: String = "",
    val rows: List<JsonObject> = emptyList(),
    val nextCursor: String = "0",
    val hasMore: Boolean = false,
)
