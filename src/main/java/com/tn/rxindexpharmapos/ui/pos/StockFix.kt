/*
 * Carries one stock change for a Med: new product values, new lot values, or deleting a lot or the
 * product.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.Med

sealed interface StockFix {
    /**
     * Declared on the interface, so a handler can read med without first matching the case.
     */
    val med: Med
    data class Product(override val med: Med, val sellPaisaPc: Long, val buyPaisaPc: Long, val stripPc: Int) : StockFix
    data class Lot(override val med: Med, val batch: Batch, val qtyPc: Int, val batchNo: String, val exp: String) : StockFix
    data class DeleteLot(override val med: Med, val batch: Batch) : StockFix
    data class DeleteProduct(override val med: Med) : StockFix
}
