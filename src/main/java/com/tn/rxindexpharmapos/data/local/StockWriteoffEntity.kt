/*
 * Maps one row of the stock_writeoff Room table that also serializes with kotlinx.serialization;
 * each multi-word column and its JSON key share the same snake_case name, so stored rows and JSON
 * use one field layout. Created_at and batch_id are indexed.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pieces of a stock batch that were written off.
 */
@Serializable
@Entity(
    tableName = "stock_writeoff",
    indices = [Index("created_at"), Index("batch_id")]
)
/**
 * Id is a caller-supplied String primary key, since autoGenerate is not set. Omitted batchNo,
 * buyPaisaPc, reason and deleted take the defaults "", 0, "EXPIRED" and 0, both in constructor
 * calls and when a JSON object lacks those keys.
 */
data class StockWriteoffEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "product_id")
    @SerialName("product_id")
    val productId: String,
    @ColumnInfo(name = "batch_id")
    @SerialName("batch_id")
    val batchId: String,
    val name: String,
    @ColumnInfo(name = "batch_no")
    @SerialName("batch_no")
    val batchNo: String = "",
    val exp: String,
    val pieces: Int,
    @ColumnInfo(name = "buy_paisa_pc")
    @SerialName("buy_paisa_pc")
    val buyPaisaPc: Long = 0L,
    val reason: String = "EXPIRED",
    @ColumnInfo(name = "created_at")
    @SerialName("created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    @SerialName("updated_at")
    val updatedAt: Long,
    val deleted: Int = 0
)
