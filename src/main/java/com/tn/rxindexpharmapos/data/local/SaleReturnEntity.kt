/*
 * Defines one row of the sale_return table, which Room stores and kotlinx.serialization encodes
 * under the same snake_case names as the columns.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// =========================================================
// sale Return
// =========================================================

@Serializable
@Entity(
    tableName = "sale_return",
    indices = [Index("created_at"), Index("sale_id")]
)
/**
 * Amounts are whole Long counts in paisa. The sale_id, customer_id and both due amounts are
 * nullable, so a return can be stored without a linked sale or customer. Room indexes created_at
 * and sale_id, and deleted defaults to 0.
 */
data class SaleReturnEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "ret_no") @SerialName("ret_no") val retNo: String,
    @ColumnInfo(name = "sale_id") @SerialName("sale_id") val saleId: String? = null,
    @ColumnInfo(name = "customer_id") @SerialName("customer_id") val customerId: String? = null,

    val method: String,
    @ColumnInfo(name = "amt_paisa") @SerialName("amt_paisa") val amtPaisa: Long,
    val reason: String = "",

    @ColumnInfo(name = "due_before_paisa") @SerialName("due_before_paisa") val dueBeforePaisa: Long? = null,
    @ColumnInfo(name = "due_after_paisa") @SerialName("due_after_paisa") val dueAfterPaisa: Long? = null,

    @ColumnInfo(name = "created_at") @SerialName("created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0
)
