package com.tn.rxindexpharmapos.domain.model

/** One written-off batch row. */
data class WriteoffRow(
    val dateLabel: String,
    val name: String,
    val batch: String,
    val qty: Int,
    val unit: PosUnit,
    val reason: String,
    val ref: String,
    val value: Int,
)
