package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Pharmacy identity, stored as the single row of the shop table. */
@Serializable
@Entity(tableName = "shop")
data class ShopEntity(
    @Transient @PrimaryKey val id: Long = 1L,
    val name: String,
    val owner: String = "",
    val address: String = "",
    val phone: String = "",
    val license: String = "",
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
)
