/*
 * Describes one row of the supplier table and its serialized form, with updatedAt named updated_at
 * in both. deleted defaults to 0, which all() treats as not deleted.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "supplier")
data class SupplierEntity(
    @PrimaryKey val id: String,
    val name: String,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0,
)
