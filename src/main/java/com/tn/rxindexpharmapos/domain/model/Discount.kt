/*
 * Holds a discount as a text value and a boolean pct flag.
 */
package com.tn.rxindexpharmapos.domain.model

data class Discount(
    val pct: Boolean = false,
    val value: String = ""
)
