/*
 * Declares Room entities for the payer and drug_record tables, the pick classes listed inside
 * CustomerPrefs, and an extension that copies a BatchEntity's fields into a BatchMeta.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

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

/**
 * Every field has a default, so an instance can be built with no arguments and unset values stay
 * null.
 */
data class CustomerBrandPick(
    val drugId: String? = null,
    val brand: String? = null,
    val lastBatchId: String? = null,
    val lastBatchNo: String? = null,
    val lastExp: String? = null,
)

/**
 * With no arguments, drugId is null and qty is 0.
 */
data class CustomerProductPick(
    val drugId: String? = null,
    val qty: Int = 0,
)

/**
 * Arguments are positional, so their order must match BatchMeta's parameter order.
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
