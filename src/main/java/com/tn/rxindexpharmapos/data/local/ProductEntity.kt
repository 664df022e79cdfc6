/*
 * Defines one row of the Room table "product", which is also a kotlinx-serializable record, so the
 * same class serves storage and JSON. Prices are whole paisa held in Long values.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each renamed field gets the same snake_case name for its column and its JSON key. The index on
 * brand speeds queries that filter or sort by brand.
 */
@Serializable
@Entity(
    tableName = "product",
    indices = [
        Index(value = ["brand"])
    ]
)

/**
 * The fields id, brand, sellPaisa, buyPaisa and updatedAt have no defaults, so JSON without them
 * fails to decode.
 */
data class ProductEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "drug_id") @SerialName("drug_id")
    val drugId: String? = null,
    val brand: String,
    val strength: String = "",
    val generic: String = "",
    val maker: String = "",
    val form: String = "",
    @ColumnInfo(name = "sell_paisa") @SerialName("sell_paisa")
    val sellPaisa: Long,
    @ColumnInfo(name = "buy_paisa") @SerialName("buy_paisa")
    val buyPaisa: Long,
    @ColumnInfo(name = "low_stock_pc") @SerialName("low_stock_pc")
    val lowStockPc: Int = 0,
    @ColumnInfo(name = "strip_pc") @SerialName("strip_pc")
    val stripPc: Int = 10,
    @ColumnInfo(name = "strip_set") @SerialName("strip_set")
    val stripSet: Int = 0,
    @ColumnInfo(name = "box_size") @SerialName("box_size")
    val boxSize: Int = 0,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at")
    val updatedAt: Long,
    val deleted: Int = 0
)
