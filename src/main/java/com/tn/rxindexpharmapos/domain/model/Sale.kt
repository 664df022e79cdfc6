package com.tn.rxindexpharmapos.domain.model

/**
 * A sale: its [items], totals and payment method, plus the [customer] /
 * [credit] / [creditRef] details when the sale was (partly) on credit.
 */
data class Sale(
    val no: String,
    val items: List<SaleItem>,
    val sub: Double,
    val disc: Double,
    val total: Double,
    val method: PayMethod,
    val time: String,
    val received: Double = 0.0,
    val change: Double = 0.0,
    val channel: String? = null,
    val trx: String? = null,
    val cashPart: Int = 0,        // cash received toward a part-credit sale
    val dueAmt: Int = 0,
    val customer: Customer? = null,
    val credit: Double = 0.0,
    val creditRef: String? = null,
    val date: String = "",        // date label
)
