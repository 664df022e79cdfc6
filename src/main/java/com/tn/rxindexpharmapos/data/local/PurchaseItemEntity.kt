package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Line row of a purchase, tied to a product batch. */
@Serializable
@Entity(tableName = "purchase_item", indices = [Index("purchase_id")])
data class PurchaseItemEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "purchase_id") @SerialName("purchase_id") val purchaseId: String,
    @ColumnInfo(name = "product_id")  @SerialName("product_id")  val productId: String,
    @ColumnInfo(name = "batch_id")    @SerialName("batch_id")    val batchId: String,
    @ColumnInfo(name = "qty_pc")       @SerialName("qty_pc")       val qtyPc: Int,
    @ColumnInfo(name = "buy_paisa_pc")  @SerialName("buy_paisa_pc")  val buyPaisaPc: Long,
    @ColumnInfo(name = "sell_paisa_pc") @SerialName("sell_paisa_pc") val sellPaisaPc: Long,
)
