package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReturnDao {

    /** `INSERT OR IGNORE`: a row whose id already exists is left as it is. */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insertOnce(row: SaleReturnEntity)
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insertItemOnce(row: SaleReturnItemEntity)

    /** Return notes already raised against one sale, oldest first. */
    @Query("SELECT ret_no FROM sale_return WHERE sale_id = :saleId AND deleted = 0 ORDER BY created_at")
    suspend fun retNosForSale(saleId: String): List<String>

    /** Units returned, per sale line. */
    @Query(
        """SELECT ri.sale_item_id AS sale_item_id, SUM(ri.qty) AS qty
           FROM sale_return_item ri JOIN sale_return r ON r.id = ri.return_id
           WHERE r.deleted = 0 AND ri.sale_item_id IS NOT NULL
           GROUP BY ri.sale_item_id"""
    )
    /**
     * Sale lines with no live returns are absent from the result rather than listed as 0.
     */
    suspend fun returnedByItem(): List<ReturnedRow>

    // ── Returns since a point in time ────────────

    @Query("SELECT COUNT(*) FROM sale_return WHERE deleted = 0 AND created_at >= :from")
    suspend fun countSince(from: Long): Int

    /**
     * Unlike the other queries here, this one does not filter out deleted returns.
     */
    @Query("SELECT ret_no FROM sale_return WHERE created_at >= :from")
    suspend fun retNosSince(from: Long): List<String>

    /**
     * COALESCE makes an empty range give 0.
     */
    @Query("SELECT COALESCE(SUM(amt_paisa), 0) FROM sale_return WHERE deleted = 0 AND created_at >= :from")
    suspend fun amtSince(from: Long): Long

    // ── Profit cut by returns in [from, to); resold lines give back their buy value ──

    @Query(
        """SELECT COALESCE(SUM(CASE WHEN ri.cond = 'RESELL'
                  THEN ri.qty * ri.unit_price_paisa - ri.pieces * ri.buy_paisa_pc
                  ELSE ri.qty * ri.unit_price_paisa END), 0)
           FROM sale_return_item ri JOIN sale_return r ON r.id = ri.return_id
           WHERE r.deleted = 0 AND r.created_at >= :from AND r.created_at < :to"""
    )
    /**
     * A RESELL line cuts sale value minus its buy value. For example, qty 2 at 5000 paisa with 20
     * pieces at 300 gives 10000 - 6000 = 4000. Other lines cut the full 10000. `from` is inclusive
     * and `to` is exclusive.
     */
    suspend fun profitCutBetween(from: Long, to: Long): Long

    // ── Write-off ledger ──

    /**
     * Damaged return lines plus stock write-offs; newest first.
     *
     * `value_paisa` here is **buy** value.
     */
    @Query(
        """SELECT r.created_at AS created_at, ri.name AS name, ri.batch_no AS batch_no,
                  ri.qty AS qty, ri.unit AS unit, r.ret_no AS ref,
                  ri.pieces * ri.buy_paisa_pc AS value_paisa, 'DAMAGED' AS kind, NULL AS exp
           FROM sale_return_item ri JOIN sale_return r ON r.id = ri.return_id
           WHERE r.deleted = 0 AND ri.cond = 'DAMAGED'
           UNION ALL
           SELECT w.created_at, w.name, w.batch_no, w.pieces, 'pc', '',
                  w.pieces * w.buy_paisa_pc, w.reason, w.exp
           FROM stock_writeoff w
           WHERE w.deleted = 0
           ORDER BY created_at DESC"""
    )
    /**
     * Write-off rows report pieces as qty with unit 'pc', an empty ref, and their reason as kind.
     * The ORDER BY sorts the whole union.
     */
    suspend fun writeoffs(): List<WriteoffQueryRow>
}
