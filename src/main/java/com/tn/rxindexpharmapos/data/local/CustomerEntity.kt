/*
 * Room row for the customer table that Kotlin serialization can also encode; updatedAt is stored
 * and serialized under the name updated_at.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "customer")
data class CustomerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val phone: String = "",
    @SerialName("updated_at") @ColumnInfo(name = "updated_at") val updatedAt: Long,
    val deleted: Int = 0,
)
