package com.tn.rxindexpharmapos.domain.model

/** A completed sale with its lines. */
data class SaleRecord(
    val id: String,
    val no: String,
    val time: String,
    val dateLabel: String,
    val daysAgo: Int,
    val customerId: String?,
    val method: PayMethod,
    val lines: List<SaleRecLine>,
    val total: Double
)
