/*
 * Immutable record pairing a name with whole-number quantity and value; equality compares all
 * three fields.
 */
package com.tn.rxindexpharmapos.data.repository

data class Top10Item(
    val name: String,
    val qty: Int,
    val value: Int,
)
