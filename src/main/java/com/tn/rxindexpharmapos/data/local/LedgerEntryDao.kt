package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LedgerEntryDao {
    @Query("SELECT * FROM ledger_entry WHERE deleted = 0 ORDER BY created_at")
    suspend fun all(): List<LedgerEntryEntity>

    @Query("SELECT * FROM ledger_entry WHERE customer_id = :customerId AND deleted = 0 ORDER BY created_at")
    suspend fun byCustomer(customerId: String): List<LedgerEntryEntity>

    /**
     * A row whose primary key already exists is silently skipped, so retrying the same entry is
     * harmless.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOnce(row: LedgerEntryEntity)

    /** Net signed total: SALE adds, any other type subtracts. */
    @Query(
        """SELECT COALESCE(SUM(CASE WHEN type = 'SALE' THEN amt_paisa ELSE -amt_paisa END), 0)
           FROM ledger_entry WHERE customer_id = :customerId AND deleted = 0"""
    )
    /**
     * Returns 0 when the customer has no live entries; SALE 500 and PAY 200 give 300.
     */
    suspend fun dueOf(customerId: String): Long

    /**
     * Total of `PAY` rows where `created_at >= from AND created_at < to`.
     * Pass `from = 0, to = Long.MAX_VALUE` for an unbounded total.
     */
    @Query(
        """SELECT COALESCE(SUM(amt_paisa), 0) FROM ledger_entry
           WHERE type = 'PAY' AND deleted = 0 AND created_at >= :from AND created_at < :to"""
    )
    /**
     * to is exclusive, so adjacent ranges such as [a, b) and [b, c) never count a row twice.
     */
    suspend fun paidBetween(from: Long, to: Long): Long
}
