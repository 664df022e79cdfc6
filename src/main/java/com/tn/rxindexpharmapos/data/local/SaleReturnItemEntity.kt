/*
 * Describes one returned line of a sale return as a single type that serves as both a Room row in
 * sale_return_item and a kotlinx-serializable object, using the same snake_case name for column
 * and JSON key on every multi-word field.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The return_id and sale_item_id indexes speed queries filtering on either column, and buyPaisaPc
 * becomes 0 when it is omitted at construction or decoding.
 */
@Serializable
@Entity(
    tableName = "sale_return_item",
    indices = [Index("return_id"), Index("sale_item_id")],
)
data class SaleReturnItemEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "return_id")   @SerialName("return_id")   val returnId: String,
    @ColumnInfo(name = "sale_item_id") @SerialName("sale_item_id") val saleItemId: String? = null,
    @ColumnInfo(name = "product_id")  @SerialName("product_id")  val productId: String? = null,
    val name: String,
    val qty: Int,
    val unit: String,
    @ColumnInfo(name = "unit_price_paisa") @SerialName("unit_price_paisa") val unitPricePaisa: Long,
    val pieces: Int,
    val cond: String,
    @ColumnInfo(name = "batch_no")  @SerialName("batch_no")  val batchNo: String? = null,
    /** Per-piece buy cost in paisa. */
    @ColumnInfo(name = "buy_paisa_pc") @SerialName("buy_paisa_pc") val buyPaisaPc: Long = 0,
)
