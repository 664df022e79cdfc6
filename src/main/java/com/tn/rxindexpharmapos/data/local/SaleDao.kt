package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SaleDao {
    @Query("SELECT * FROM sale WHERE created_at >= :fromMillis AND deleted = 0 ORDER BY created_at DESC")
    suspend fun since(fromMillis: Long): List<SaleEntity>

    /**
     * Sales in [from, to), newest first. [limit] defaults to 200.
     */
    @Query(
        """SELECT * FROM sale WHERE deleted = 0 AND created_at >= :from AND created_at < :to
           ORDER BY created_at DESC LIMIT :limit""",
    )
    /**
     * The upper bound is exclusive, so back-to-back ranges never count a sale twice. Rows past the
     * limit are dropped.
     */
    suspend fun between(
        from: Long,
        to: Long,
        limit: Int = 200,
    ): List<SaleEntity>

    /**
     * Search by invoice number or customer name ([q]), or by [digits] against the customer's
     * phone with dashes and spaces removed; the phone match is skipped when [digits] is empty.
     * At most 100 rows, newest first.
     */
    @Query(
        """SELECT s.* FROM sale s LEFT JOIN customer c ON c.id = s.customer_id
           WHERE s.deleted = 0 AND (
                 s.invoice_no LIKE '%' || :q || '%'
              OR c.name LIKE '%' || :q || '%'
              OR (:digits != '' AND REPLACE(REPLACE(c.phone, '-', ''), ' ', '') LIKE '%' || :digits || '%'))
           ORDER BY s.created_at DESC LIMIT 100""",
    )
    /**
     * An empty q turns each LIKE into '%%', which matches every invoice, so the newest 100 sales
     * come back. Sales without a customer can match only on invoice_no.
     */
    suspend fun search(
        q: String,
        digits: String,
    ): List<SaleEntity>

    /** Sales with exactly this invoice number, any date. */
    @Query("SELECT * FROM sale WHERE invoice_no = :no AND deleted = 0 ORDER BY created_at DESC")
    suspend fun byInvoiceNo(no: String): List<SaleEntity>

    /** Invoice numbers of all sales created since [from], deleted ones included. */
    @Query("SELECT invoice_no FROM sale WHERE created_at >= :from")
    suspend fun invoiceNosSince(from: Long): List<String>

    /**
     * Per invoice, total qty sold vs total qty returned (all dates). Returned qty is matched to
     * the sold lines via sale_return_item.sale_item_id, never by item name.
     */
    @Query(
        """SELECT s.invoice_no AS invoice_no, SUM(si.qty) AS sold,
                  COALESCE((SELECT SUM(ri.qty) FROM sale_return_item ri
                            JOIN sale_return r ON r.id = ri.return_id
                            WHERE r.deleted = 0 AND ri.sale_item_id IN
                                  (SELECT id FROM sale_item WHERE sale_id = s.id)), 0) AS ret
           FROM sale s JOIN sale_item si ON si.sale_id = s.id
           WHERE s.deleted = 0 GROUP BY s.id""",
    )
    /**
     * Returns are summed in a subquery rather than joined, so returned qty is not repeated once
     * per sold line. There is one row per sale, so a reused invoice number gives several rows.
     */
    suspend fun soldVsReturned(): List<SoldVsReturnedRow>

    /**
     * With no GROUP BY this always yields exactly one row. COALESCE turns an empty range into
     * zeros.
     */
    @Query(
        """SELECT COALESCE(SUM(total_paisa), 0) AS total_paisa,
                  COALESCE(SUM(disc_paisa), 0) AS disc_paisa,
                  COALESCE(SUM(due_paisa), 0) AS due_paisa,
                  COUNT(*) AS tx
           FROM sale WHERE deleted = 0 AND created_at >= :from AND created_at < :to""",
    )
    suspend fun aggBetween(
        from: Long,
        to: Long,
    ): SaleAggRow

    // A row whose key already exists is left untouched, so repeated inserts are harmless.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOnce(row: SaleEntity)
}
