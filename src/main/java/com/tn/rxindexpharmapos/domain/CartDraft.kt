/*
 * Immutable cart state whose totals are recomputed from lines, discount and credit on every read.
 */
package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.domain.model.CartLine
import com.tn.rxindexpharmapos.domain.model.Discount
import com.tn.rxindexpharmapos.domain.model.RetCredit

data class CartDraft(
    val lines: List<CartLine> = emptyList(),
    val sel: String? = null,
    val discount: Discount = Discount(),
    val credit: RetCredit? = null,
) {
    /**
     * A credit alone keeps the draft non-empty.
     */
    val empty get() = lines.isEmpty() && credit == null
    val totals get() = cartTotalsOf(lines, discount, credit)
}
