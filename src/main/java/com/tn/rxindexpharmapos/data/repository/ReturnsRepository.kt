/*
 * Declares the suspend operations for looking up sales, numbering and recording returns, listing
 * write-offs, and reading or saving the POS security config; implementations supply the storage.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.domain.model.PosSecurity
import com.tn.rxindexpharmapos.domain.model.ReturnRecord
import com.tn.rxindexpharmapos.domain.model.SaleRecord
import com.tn.rxindexpharmapos.domain.model.WriteoffRow

/** Returns, write-offs and the POS security config. */
interface ReturnsRepository {
    suspend fun sales(query: String, range: String): List<SaleRecord>
    suspend fun salesByNo(no: String): List<SaleRecord>
    /**
     * The default time is read from nowMillis() at each call, so callers may pass a fixed time
     * instead.
     */
    suspend fun nextRetNo(now: Long = nowMillis()): String
    suspend fun returnsOf(saleId: String): List<String>
    suspend fun returnableInvoices(): Set<String>
    suspend fun todayReturns(): Pair<Int, Double>
    suspend fun writeoffs(): List<WriteoffRow>
    suspend fun record(draft: ReturnDraft): ReturnRecord
    suspend fun security(): PosSecurity
    suspend fun saveSecurity(sec: PosSecurity)
}
