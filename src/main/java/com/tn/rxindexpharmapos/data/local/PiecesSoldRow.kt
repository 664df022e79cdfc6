package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

/**
 * Per-product pieces sold.
 *
 * Query row projection only; it is not a table.
 */
data class PiecesSoldRow(
    @ColumnInfo(name = "product_id") val productId: String,
    val pieces: Int,
)
