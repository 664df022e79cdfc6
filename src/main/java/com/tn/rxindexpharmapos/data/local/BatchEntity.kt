/*
 * Holds one stock batch row for a product, stored by Room in the "batch" table and serialized by
 * kotlinx.serialization with the same snake_case names for columns and JSON keys.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The indices speed up queries that select batches by product_id or filter or order them by exp.
 */
@Entity(
    tableName = "batch",
    indices = [Index("product_id"), Index("exp")]
)
/**
 * Each SerialName matches its ColumnInfo name; deleted has a default of 0, so JSON without that
 * key still decodes.
 */
@Serializable
data class BatchEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "product_id") @SerialName("product_id") val productId: String,
    @ColumnInfo(name = "batch_no") @SerialName("batch_no") val batchNo: String,
    val exp: String,
    @ColumnInfo(name = "qty_pc") @SerialName("qty_pc") val qtyPc: Int,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0
)
