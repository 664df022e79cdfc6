package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.data.local.BatchEntity

import kotlin.comparisons.compareValues

/** Orders batches by expiry, earliest first (a null expiry sorts first). */
class BatchExpComparator : Comparator<BatchEntity> {
    /**
     * compareValues ranks null lowest. Ties return 0, so stable sorts keep their order.
     */
    override fun compare(a: BatchEntity, b: BatchEntity): Int =
        compareValues(a.exp, b.exp)
}
