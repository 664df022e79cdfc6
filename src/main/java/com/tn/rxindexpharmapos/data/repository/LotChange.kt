package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.data.local.BatchEntity

/** A quantity change for one lot, with an optional reference. */
data class LotChange(
    val lot: BatchEntity,
    val delta: Int,
    val ref: String? = null,
)
