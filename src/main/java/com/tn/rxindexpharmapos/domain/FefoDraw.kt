package com.tn.rxindexpharmapos.domain

/** Outcome of drawing one sale line from stock: `takes` maps each batch to the
 *  quantity taken, `short` is what could not be covered, and `expiredTaken`
 *  counts units taken from expired stock. */
data class FefoDraw(
    val takes: Map<Int, Int>,
    val short: Int,
    val goodOnHand: Int,
    val expiredTaken: Int,
) {
    /** Derived, so it stays out of equals/hashCode. */
    val expired get() = expiredTaken > 0
}
