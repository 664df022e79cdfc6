/*
 * Groups the cart's money figures: sub, disc, total, and credit, which defaults to zero.
 */
package com.tn.rxindexpharmapos.domain.model

data class CartTotals(
    val sub: Double,
    val disc: Double,
    val total: Double,
    val credit: Double = 0.0
)
