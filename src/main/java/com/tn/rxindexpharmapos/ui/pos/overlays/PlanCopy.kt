package com.tn.rxindexpharmapos.ui.pos.overlays

/**
 * Only icon and title are required; every other field defaults to null or false.
 */
class PlanCopy(
    val icon: String,
    val title: String,
    val sub: String? = null,
    val body: String? = null,
    val gold: Boolean = false,
    val terra: Boolean = false,
)
