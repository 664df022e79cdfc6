package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.domain.model.Customer

/** বিক্রির সাথে পেমেন্টের অতিরিক্ত তথ্য */
data class SaleExtra(
    val received: Double = 0.0,
    val change: Double = 0.0,
    val channel: String? = null,
    val trx: String? = null,
    val cashPart: Int = 0,
    val dueAmt: Int = 0,
    val customer: Customer? = null,
)
