package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "shop")
data class ShopEntity(
    @PrimaryKey val id: String,
    val name: String,
    val updatedAt: Long,
    val deleted: Boolean
)

@Entity(
    tableName = "customer",
    indices = [Index("shop_id"), Index("name")]
)
/**
 * The two pref columns are nullable JSON text; nothing forces them to hold valid JSON.
 */
data class CustomerEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "shop_id") val shopId: String,
    val name: String,
    val phone: String?,
    val address: String?,
    val notes: String?,
    @ColumnInfo(name = "sale_pref_json") val salePrefJson: String?,
    @ColumnInfo(name = "credit_pref_json") val creditPrefJson: String?,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    val deleted: Boolean,
)

/**
 * Per-customer sales overrides, stored as a JSON blob.
 */
data class CustomerPrefs(
    val prescribedIds: List<String> = emptyList(),
    val distinctBrands: List<CustomerBrandPick> = emptyList(),
    val distinctProducts: List<CustomerProductPick> = emptyList(),
    val confirmedAt: Long = 0L,
    val version: Long = 0L,
    val customerId: String? = null,
)

data class CustomerBrandPick(
    val drugId: String? = null,
    val brand: String? = null,
    val lastBatchId: String? = null,
    val lastBatchNo: String? = null,
    val lastExp: String? = null,
)

data class CustomerProductPick(
    val drugId: String? = null,
    val qty: Int = 0,
)

@Entity(
    tableName = "product",
    indices = [Index("shop_id"), Index("barcode"), Index("drug_record_id")]
)
/**
 * Prices are Double here, while sale totals are whole paisa in a Long.
 */
data class ProductEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "shop_id") val shopId: String,
    val brand: String?,
    val name: String,
    val barcode: String?,
    val rack: String?,
    val shelf: String?,
    val company: String?,
    val hsn: String?,
    val mrp: Double,
    val sale: Double,
    val pack: String?,
    val threshold: Int,
    val schedule: String?,
    @ColumnInfo(name = "quantity_in_stock") val quantityInStock: Int,
    @ColumnInfo(name = "drug_record_id") val drugRecordId: String?,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    val deleted: Boolean,
)

@Entity(
    tableName = "batch",
    indices = [Index("product_id")]
)
data class BatchEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "product_id") val productId: String,
    @ColumnInfo(name = "batch_no") val batchNo: String,
    val exp: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    val deleted: Boolean,
)

/**
 * Arguments are positional, so this order must match BatchMeta's constructor parameters.
 */
fun BatchEntity.meta(): BatchMeta = BatchMeta(id, productId, batchNo, exp, updatedAt, deleted)

/** Insurance / reimbursement payer. */
@Entity(tableName = "payer")
data class PayerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val sector: String?,
    @ColumnInfo(name = "shop_id") val shopId: String,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    val deleted: Boolean,
)

/**
 * verified is an Int, not a Boolean, so it can hold more than two values.
 */
@Entity(tableName = "drug_record")
data class DrugRecordEntity(
    @PrimaryKey val id: String,
    val name: String,
    val strengths: String?,
    val pack: String?,
    val source: String?,
    val hits: Int,
    val verified: Int,
    @ColumnInfo(name = "last_verified_at") val lastVerifiedAt: Long,
)

/**
 * Rows are never removed by a flag change; deleted marks them, and queries must filter on it.
 */
@Entity(
    tableName = "sale",
    indices = [Index("shop_id"), Index("created_at"), Index("customer_id")]
)
/**
 * Money is whole paisa, so totals add up with no floating-point rounding.
 */
data class SaleEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "shop_id") val shopId: String,
    val kind: String,
    @ColumnInfo(name = "customer_id") val customerId: String?,
    @ColumnInfo(name = "cashier_id") val cashierId: String?,
    @ColumnInfo(name = "payment_json") val paymentJson: String?,
    // Fully serialised sale receipt.
    @ColumnInfo(name = "receipt_json") val receiptJson: String,
    @ColumnInfo(name = "total_paisa") val totalPaisa: Long,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    val deleted: Boolean,
)
