package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

/** Row shape returned by [ReturnDao.writeoffs]: a damaged return line or a stock write-off. */
data class WriteoffQueryRow(
    @ColumnInfo(name = "created_at") val createdAt: Long,
    val name: String,
    @ColumnInfo(name = "batch_no") val batchNo: String?,
    val qty: Int,
    val unit: String,
    val ref: String,
    @ColumnInfo(name = "value_paisa") val valuePaisa: Long,
    val kind: String,
    val exp: String?,
)
