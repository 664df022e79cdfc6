/*
 * Holds a list request's price flag, brand text, busy flag and message.
 */
package com.tn.rxindexpharmapos.ui.pos

data class ListRequest(
    val price: Boolean = false,
    val brand: String = "",
    val busy: Boolean = false,
    val message: String = "",
)
