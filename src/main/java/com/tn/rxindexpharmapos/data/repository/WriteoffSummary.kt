package com.tn.rxindexpharmapos.data.repository

/** Aggregate write-off summary. */
data class WriteoffSummary(
    val lots: Int,
    val pieces: Int,
    val valueTk: Double,
)
