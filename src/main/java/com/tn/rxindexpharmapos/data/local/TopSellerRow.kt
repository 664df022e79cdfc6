package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

/** Row shape returned by [SaleItemDao.topSellers]. */
data class TopSellerRow(
    val name: String,
    val qty: Int,
    @ColumnInfo(name = "value_paisa") val valuePaisa: Long,
)
