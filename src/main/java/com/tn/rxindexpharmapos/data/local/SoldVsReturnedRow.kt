package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

/** Sold and returned counts for one invoice. */
data class SoldVsReturnedRow(
    @ColumnInfo(name = "invoice_no") val invoiceNo: String,
    val sold: Int,
    val ret: Int,
)
