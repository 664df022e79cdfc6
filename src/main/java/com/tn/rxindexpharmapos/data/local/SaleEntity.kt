/*
 * Defines one sale record that Room stores as a row of the sale table and kotlinx.serialization
 * turns into JSON, with amounts held as whole Long paisa values and optional fields defaulting to
 * null or 0.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each renamed property uses the same snake_case name for its column and its JSON key, so a
 * serialized sale matches the table's names. The index on created_at serves queries that filter or
 * sort by that time. Only credit_paisa also sets a SQL default of 0, which applies when an insert
 * omits that column.
 */
@Serializable
@Entity(tableName = "sale", indices = [Index("created_at")])
data class SaleEntity(
  @PrimaryKey val id: String,
  @ColumnInfo(name = "invoice_no") @SerialName("invoice_no") val invoiceNo: String,
  @ColumnInfo(name = "sub_paisa") @SerialName("sub_paisa") val subPaisa: Long,
  @ColumnInfo(name = "disc_paisa") @SerialName("disc_paisa") val discPaisa: Long = 0,
  @ColumnInfo(name = "total_paisa") @SerialName("total_paisa") val totalPaisa: Long,
  val method: String,
  val channel: String? = null,
  val trx: String? = null,
  @ColumnInfo(name = "received_paisa") @SerialName("received_paisa") val receivedPaisa: Long = 0,
  @ColumnInfo(name = "change_paisa") @SerialName("change_paisa") val changePaisa: Long = 0,
  @ColumnInfo(name = "cash_part_paisa") @SerialName("cash_part_paisa") val cashPartPaisa: Long = 0,
  @ColumnInfo(name = "due_paisa") @SerialName("due_paisa") val duePaisa: Long = 0,
  @ColumnInfo(name = "credit_paisa", defaultValue = "0") @SerialName("credit_paisa") val creditPaisa: Long = 0,
  @ColumnInfo(name = "credit_ref") @SerialName("credit_ref") val creditRef: String? = null,
  @ColumnInfo(name = "customer_id") @SerialName("customer_id") val customerId: String? = null,
  @ColumnInfo(name = "created_at") @SerialName("created_at") val createdAt: Long,
  @ColumnInfo(name = "updated_at") @SerialName("updated_at") val updatedAt: Long,
  val deleted: Int = 0
)
