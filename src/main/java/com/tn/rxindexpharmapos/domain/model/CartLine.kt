/*
 * Holds one cart row: a medicine id, quantity, selling unit and price.
 */
package com.tn.rxindexpharmapos.domain.model

data class CartLine(
    val key: String,
    val medId: String,
    val qty: Int,
    val unit: PosUnit,
    val price: Double
)
