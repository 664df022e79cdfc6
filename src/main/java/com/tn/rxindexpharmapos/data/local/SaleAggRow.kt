package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

/** Row shape returned by [SaleDao.aggBetween]. */
data class SaleAggRow(
    @ColumnInfo(name = "total_paisa") val totalPaisa: Long,
    @ColumnInfo(name = "disc_paisa") val discPaisa: Long,
    @ColumnInfo(name = "due_paisa") val duePaisa: Long,
    val tx: Int,
)
