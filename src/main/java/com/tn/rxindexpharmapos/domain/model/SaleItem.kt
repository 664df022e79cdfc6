package com.tn.rxindexpharmapos.domain.model

/** One line of a sale. */
data class SaleItem(
    val name: String,
    val qty: Int,
    val unitLabel: String,
    val price: Double,
    val pieces: Int,
)
