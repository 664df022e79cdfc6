/*
 * Describes one record that is stored in the Room table suggestion and also encoded by
 * kotlinx.serialization, so one object serves both storage and transfer.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Multi-word fields pair ColumnInfo with SerialName so that column names and JSON keys match;
 * omitted fields default to empty text, status PENDING and deleted 0.
 */
@Serializable
@Entity(tableName = "suggestion")
data class SuggestionEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "brand_name") @SerialName("brand_name") val brandName: String,
    @ColumnInfo(name = "generic_name") @SerialName("generic_name") val genericName: String = "",
    val strength: String = "",
    val form: String = "",
    val maker: String = "",
    val note: String = "",
    val status: String = "PENDING",
    @ColumnInfo(name = "created_at") @SerialName("created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0
)
