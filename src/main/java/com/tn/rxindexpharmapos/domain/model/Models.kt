package com.tn.rxindexpharmapos.domain.model

import com.tn.rxindexpharmapos.domain.tr

// ── Returns ────────────────────────────────────────────────────────────────
/** Fixed return reasons, stored in Bangla; [returnReasonLabel] maps them for display. */
val RETURN_REASONS: List<String> = listOf("ভুল ওষুধ", "ডাক্তার বদলেছেন", "অন্যান্য")

/**
 * Not part of RETURN_REASONS, so it is not one of the fixed choices, yet returnReasonLabel still
 * translates it.
 */
const val RETURN_REASON_DAMAGED = "নষ্ট বা মেয়াদ শেষ" // "damaged or expired"

/** Default owner PIN. */
const val DEFAULT_PIN = "1234"

/** Next display unit in [PosUnit.order], wrapping around to the first. */
fun PosUnit.next(): PosUnit = PosUnit.order[(PosUnit.order.indexOf(this) + 1) % PosUnit.order.size]

/** Display form of a stored return reason; unknown values pass through unchanged. */
fun returnReasonLabel(stored: String): String = when (stored) {
    "ভুল ওষুধ" -> tr(stored, "Wrong medicine")
    "ডাক্তার বদলেছেন" -> tr(stored, "Doctor changed it")
    "অন্যান্য" -> tr(stored, "Other")
    // Matching is by exact text; changing a constant leaves stored reasons with the old text
    // untranslated.
    RETURN_REASON_DAMAGED -> tr(stored, "Damaged or expired")
    else -> stored
}

// ── Returns (shared) ────────────────────────────────────────────────────────
fun retCartTotal(cart: List<RetLine>): Double = cart.sumOf { it.qty * it.price }
