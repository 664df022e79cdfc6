package com.tn.rxindexpharmapos.domain

import kotlinx.serialization.Serializable

/**
 * A set-aside sale: its lines, discount and optional credit.
 */
@Serializable
internal data class KeptCart(
    val lines: List<KeptLine> = emptyList(),
    val pct: Boolean = false,
    val discount: String = "",
    /** Optional credit amount (Tk); null = none. */
    val creditTk: Double? = null,
    val creditRef: String? = null,
)

/**
 * Every field has a default, so kotlinx decoding still succeeds when input omits one, giving an
 * empty list.
 */
@Serializable
internal data class KeptCarts(
    val on: Int = 0,
    val carts: List<KeptCart> = emptyList(),
)
