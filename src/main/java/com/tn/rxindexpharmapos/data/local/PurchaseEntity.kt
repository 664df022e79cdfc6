package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Purchase parent — supplier invoice. */
@Serializable
@Entity(tableName = "purchase")
data class PurchaseEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "supplier_id") @SerialName("supplier_id") val supplierId: String? = null,
    @ColumnInfo(name = "invoice_no") @SerialName("invoice_no") val invoiceNo: String = "",
    @ColumnInfo(name = "total_paisa") @SerialName("total_paisa") val totalPaisa: Long,
    @ColumnInfo(name = "created_at") @SerialName("created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
    val deleted: Int = 0,
)
