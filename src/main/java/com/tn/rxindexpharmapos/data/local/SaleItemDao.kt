/*
 * Reads and writes sale line items; every aggregate query joins to the parent sale, skips deleted
 * sales and filters on the sale's creation time, not the item's.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SaleItemDao {
    @Query("SELECT * FROM sale_item WHERE sale_id = :saleId")
    suspend fun bySale(saleId: String): List<SaleItemEntity>

    /** Line items for many sales at once. */
    @Query("SELECT * FROM sale_item WHERE sale_id IN (:saleIds)")
    suspend fun bySales(saleIds: List<String>): List<SaleItemEntity>

    /**
     * Groups by item name, so lines with the same name merge; for example 3 at 500 and 2 at 450
     * give qty 5 and value_paisa 2400.
     */
    @Query(
        """SELECT si.name AS name, SUM(si.qty) AS qty, SUM(si.qty * si.unit_price_paisa) AS value_paisa
           FROM sale_item si JOIN sale s ON s.id = si.sale_id
           WHERE s.deleted = 0 AND s.created_at >= :from
           GROUP BY si.name ORDER BY qty DESC LIMIT :limit""",
    )
    suspend fun topSellers(
        from: Long,
        limit: Int = 10,
    ): List<TopSellerRow>

    /** Pieces sold per product since [from]. Only rows with a linked productId. */
    @Query(
        """SELECT si.product_id AS product_id, SUM(si.pieces) AS pieces
           FROM sale_item si JOIN sale s ON s.id = si.sale_id
           WHERE s.deleted = 0 AND s.created_at >= :from AND si.product_id IS NOT NULL
           GROUP BY si.product_id""",
    )
    suspend fun piecesSoldSince(from: Long): List<PiecesSoldRow>

    /**
     * Margin is line revenue minus pieces times per-piece buy cost; for example qty 2 at 1000 with
     * 20 pieces at 80 gives 400, and no rows gives 0.
     */
    @Query(
        """SELECT COALESCE(SUM(si.qty * si.unit_price_paisa - si.pieces * si.buy_paisa_pc), 0)
           FROM sale_item si JOIN sale s ON s.id = si.sale_id
           WHERE s.deleted = 0 AND s.created_at >= :from AND s.created_at < :to""",
    )
    suspend fun marginBetween(
        from: Long,
        to: Long,
    ): Long

    /**
     * An existing row with the same key is kept unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOnce(row: SaleItemEntity)
}
