/*
 * Marks what a stock edit targets: a product, one of its batches, or its level, each holding the
 * Med.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.Med

sealed interface StockEdit {
    data class Product(val med: Med) : StockEdit
    data class Lot(val med: Med, val batch: Batch) : StockEdit
    data class Level(val med: Med) : StockEdit
}
