/*
 * Stores one customer ledger entry as a Room row that kotlinx.serialization can also encode, using
 * the same snake_case names for columns and serial keys. Amounts are whole paisa held in a Long.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The composite index on customer_id then created_at serves queries filtered by customer and
 * ordered or ranged by creation time.
 */
@Serializable
@Entity(
    tableName = "ledger_entry",
    indices = [Index(value = ["customer_id", "created_at"])],
)
data class LedgerEntryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "customer_id") @SerialName("customer_id") val customerId: String,
    val type: String,
    @ColumnInfo(name = "amt_paisa") @SerialName("amt_paisa") val amtPaisa: Long,
    val note: String = "",
    @ColumnInfo(name = "sale_id") @SerialName("sale_id") val saleId: String? = null,
    @ColumnInfo(name = "created_at") @SerialName("created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0,
)
