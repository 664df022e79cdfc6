/*
 * Holds one message with a warn flag; distinct ids keep equal messages unequal.
 */
package com.tn.rxindexpharmapos.ui.pos

data class Toast(
    val id: Long,
    val msg: String,
    val warn: Boolean,
)
