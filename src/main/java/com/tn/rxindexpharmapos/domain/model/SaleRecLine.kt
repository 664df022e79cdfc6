package com.tn.rxindexpharmapos.domain.model

/** Line inside a sale record. */
data class SaleRecLine(
    val saleItemId: String,
    val productId: String?,
    val name: String,
    val qty: Int,
    val unit: PosUnit,
    val price: Double,
    val buyTkPc: Double,
    val returned: Int,
    val batch: String?,
    // Pieces per unit; 0 when not set.
    val pcsPerUnit: Int = 0
)
