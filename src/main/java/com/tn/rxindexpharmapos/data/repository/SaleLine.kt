/*
 * One line of a sale, passed with its receipt to recordSale.
 */
package com.tn.rxindexpharmapos.data.repository

data class SaleLine(
    val productId: String,
    val name: String,
    val qty: Int,
    val unit: String,
    val unitPriceTk: Double,
    val pieces: Int,
    val buyTkPc: Double,
)
