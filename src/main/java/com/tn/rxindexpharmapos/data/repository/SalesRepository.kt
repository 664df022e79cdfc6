package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.TodayTotals
import com.tn.rxindexpharmapos.domain.model.WeekDay

interface SalesRepository {
    suspend fun week(): List<WeekDay>
    suspend fun todaySeed(): TodayTotals
    /** Month-to-date totals. */
    suspend fun monthSoFar(): WeekDay
    /** Yesterday's amount up to the current time of day. */
    suspend fun yesterdayUntilNow(): Int
    suspend fun top10(): List<Top10Item>
    /**
     * Records the receipt with its lines and returns a Sale, which need not be the same instance.
     */
    suspend fun recordSale(receipt: Sale, lines: List<SaleLine>): Sale
}
