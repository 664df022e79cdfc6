package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One product line inside a sale.
 *
 * INTEGER PAISA: `unit_price_paisa` and `buy_paisa_pc` are Long paisa with NO
 * conversion. `buy_paisa_pc` is the buy price per piece.
 */
@Serializable
@Entity(
    tableName = "sale_item",
    indices = [Index(value = ["sale_id"]), Index(value = ["product_id"])],
)
/**
 * JSON keys match the column names through SerialName. When decoding, a missing product_id becomes
 * null and a missing buy_paisa_pc becomes 0, so that line records zero buy cost.
 */
data class SaleItemEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "sale_id") @SerialName("sale_id") val saleId: String,
    @ColumnInfo(name = "product_id") @SerialName("product_id") val productId: String? = null,
    val name: String,
    val qty: Int,
    val unit: String,
    @ColumnInfo(name = "unit_price_paisa") @SerialName("unit_price_paisa") val unitPricePaisa: Long,
    val pieces: Int,
    @ColumnInfo(name = "buy_paisa_pc") @SerialName("buy_paisa_pc") val buyPaisaPc: Long = 0,
)
