package com.tn.rxindexpharmapos.domain.model

/** Totals for one day of the week. */
data class WeekDay(
    val day: String,
    val total: Int,
    val profit: Int,
    val tx: Int,
    val today: Boolean = false,
)
