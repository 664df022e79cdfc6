/*
 * Signup details where only owner and phone are required; the other four default to empty.
 */
package com.tn.rxindexpharmapos.ui.pos

data class SignupDraft(
    val owner: String,
    val phone: String,
    val shopName: String = "",
    val address: String = "",
    val license: String = "",
    val referrer: String = ""
)
