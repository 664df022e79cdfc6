package com.tn.rxindexpharmapos.domain.model

/** Today's totals. */
data class TodayTotals(
    val total: Int,
    val profit: Int,
    val tx: Int,
    val dueGiven: Int,
    val dueGot: Int,
    val returns: Int = 0,
)
