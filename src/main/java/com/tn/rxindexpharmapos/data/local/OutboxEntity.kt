package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A queued change in the local outbox table, ordered by [seq].
 */
@Entity(tableName = "outbox")
data class OutboxEntity(
    /** Auto-generated FIFO order of the queue. */
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    /** Which entity the queued change belongs to. */
    val entity: String,
    @ColumnInfo(name = "entity_id") val entityId: String,
    val op: String,
    /** The serialized change body. */
    val payload: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    val attempts: Int = 0,
    @ColumnInfo(name = "last_error") val lastError: String? = null,
)
