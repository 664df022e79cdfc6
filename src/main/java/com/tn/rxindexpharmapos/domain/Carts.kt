package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.domain.model.CartLine
import com.tn.rxindexpharmapos.domain.model.CartTotals
import com.tn.rxindexpharmapos.domain.model.Discount
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.RetCredit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.lang.Math.rint

/** Number of parallel sale carts. */
const val CART_COUNT = 3

/** Subtotal, discount, applied return credit and the amount due, rounded to two decimals. */
fun cartTotalsOf(lines: List<CartLine>, discount: Discount, credit: RetCredit?): CartTotals {
    val sub = lines.sumOf { it.qty * it.price }
    // A percentage or a fixed amount, capped at the subtotal. An unparseable value counts as zero.
    // Example: a subtotal of 200 at 10% takes off 20.
    val discAmt = minOf(sub, if (discount.pct) sub * (discount.value.toDoubleOrNull() ?: 0.0) / 100.0 else (discount.value.toDoubleOrNull() ?: 0.0))
    // The promotion can only take off what's left, so `after` is never negative.
    val after = maxOf(0.0, sub - discAmt)
    // Credit covers at most what remains after the discount.
    val creditAmt = minOf(credit?.amt ?: 0.0, after)
    // Only the amount due is rounded to two decimals, and rint sends a half to its even neighbour.
    return CartTotals(sub, discAmt, maxOf(0.0, rint((after - creditAmt) * 100) / 100), creditAmt)
}

fun cartName(i: Int): String = tr("কার্ট ${bn(i + 1)}", "Cart ${i + 1}")

/** Warning shown before sign-out when carts still hold a sale. null = nothing to lose. */
fun signOutCartsNote(carts: List<CartDraft>): String? {
    val n = carts.count { !it.empty }
    if (n == 0) return null
    val body = tr("${bn(n)}টি কার্টে রাখা বিক্রি মুছে যাবে।", "The sale waiting in $n cart${plural(n)} will be dropped.")
    val credit = if (carts.none { it.credit != null }) "" else tr(" ফেরত ক্রেডিটও মুছে যাবে — আগে কাজে লাগান, নয়তো নগদে ফেরত দিন।", " A return credit goes with it — use it first, or give it back in cash.")
    return body + credit
}

/** Persist the parked carts as one JSON row. */
fun keepCarts(on: Int, carts: List<CartDraft>): String = appJson.encodeToString(KeptCarts(on, carts.map { c ->
    KeptCart(c.lines.map { KeptLine(it.medId, it.qty, it.unit.id, it.price) }, c.discount.pct, c.discount.value, c.credit?.amt, c.credit?.ref)
}))

/** Rehydrate: drop lines with no quantity or whose med is gone, give the rest fresh keys,
 *  and fill missing carts with blank ones. null = missing or unreadable row. */
fun keptCarts(json: String?, has: (String) -> Boolean, newKey: () -> String): Pair<Int, List<CartDraft>>? {
    if (json == null) return null
    // An unreadable row is treated like a missing one.
    val k = runCatching { appJson.decodeFromString<KeptCarts>(json) }.getOrNull() ?: return null
    // This always yields exactly CART_COUNT carts. Extra saved carts are dropped, and an
    // out-of-range active index is clamped to a real cart.
    return k.on.coerceIn(0, CART_COUNT - 1) to (0 until CART_COUNT).map { i ->
        val c = k.carts.getOrNull(i) ?: return@map CartDraft()
        CartDraft(
            c.lines.filter { it.qty > 0 && has(it.medId) }.map { CartLine(newKey(), it.medId, it.qty, PosUnit.of(it.unit), it.price) },
            discount = Discount(c.pct, c.discount),
            credit = c.creditTk?.takeIf { it > 0 }?.let { RetCredit(it, c.creditRef ?: "") },
        )
    }
}
