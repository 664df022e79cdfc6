package com.tn.rxindexpharmapos.domain.model

/** A recorded return/refund. */
data class ReturnRecord(
    val id: String,
    val no: String,
    val time: String,
    val date: String,
    val saleNo: String?,
    val customerId: String?,
    val method: RefundMethod,
    val amt: Double,
    val reason: String?,
    val lines: List<RetLine>,
    val dueBefore: Int? = null,   // customer due before the refund
    val dueAfter: Int? = null,
)
