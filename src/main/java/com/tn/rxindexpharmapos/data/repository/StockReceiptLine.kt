package com.tn.rxindexpharmapos.data.repository

/** One line of a stock receipt. */
data class StockReceiptLine(
    val productId: String,
    val pieces: Int,
    val batchNo: String,
    /** Expiry date, or null. */
    val exp: String?,
    val buyPaisaPc: Long? = null,
    val sellPaisaPc: Long? = null,
    val stripPc: Int? = null,
    val lowStockPc: Int? = null,
    val boxSize: Int? = null,
)
