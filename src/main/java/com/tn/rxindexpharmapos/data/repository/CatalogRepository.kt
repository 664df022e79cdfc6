package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.domain.model.Med

/**
 * Local catalog mutations the Stock/Catalog screens rely on.
 */
interface CatalogRepository {
    /** One-shot snapshot of every product row. */
    suspend fun meds(): List<Med>

    /** Drug catalog search by [prefix], at most [limit] results. */
    suspend fun searchDrugs(prefix: String, limit: Int = 30): List<Med>

    /** Returns the local product for [drugId], creating it on first use. */
    suspend fun ensureProductFromDrug(drugId: String, stripPc: Int? = null): Med

    /** Sets the strip size of a product, in pieces. */
    suspend fun setStrip(productId: String, stripPc: Int)

    /** Per-product low-stock level, in pieces. */
    suspend fun setLowLevel(productId: String, pieces: Int)

    /** Receives the given stock lines, optionally tagged with supplier and invoice. */
    suspend fun receiveStock(lines: List<StockReceiptLine>, supplierName: String = "", invoiceNo: String = "")

    /** Manual product entry by name. */
    suspend fun addCustomProduct(name: String): Med

    /** Writes off the given batches. */
    suspend fun writeOffExpired(batchIds: List<String>): WriteoffSummary

    /** Catalog editor save: reprices a product and sets its strip size. */
    suspend fun updateProduct(productId: String, sellPaisaPc: Long, buyPaisaPc: Long, stripPc: Int)

    /** Fixes one batch's quantity, batch number and expiry. */
    suspend fun updateBatch(batchId: String, qtyPc: Int, batchNo: String, exp: String)

    /** Catalog editor delete: removes one batch. */
    suspend fun deleteBatch(batchId: String)

    /** Catalog editor delete: removes a product. */
    suspend fun deleteProduct(productId: String)
}
