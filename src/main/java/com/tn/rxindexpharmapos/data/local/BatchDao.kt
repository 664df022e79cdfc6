/*
 * Room access to batch rows: listings that skip rows flagged deleted, and a timestamp-guarded
 * upsert whose read and write share one transaction.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert

@Dao
interface BatchDao {
    @Upsert suspend fun upsert(row: BatchEntity)

    @Query("SELECT updated_at FROM batch WHERE id = :id")
    suspend fun updatedAt(id: String): Long?

    /** Last-write-wins merge: keep whichever is newer by updated_at. */
    @Transaction
    suspend fun applyIfNewer(row: BatchEntity) {
        val local = updatedAt(row.id)
        // Ties go to the incoming row (both at 100 overwrites), and an absent row is inserted.
        if (local == null || row.updatedAt >= local) upsert(row)
    }

    @Query("SELECT * FROM batch WHERE product_id = :productId AND deleted = 0 ORDER BY exp")
    suspend fun byProduct(productId: String): List<BatchEntity>

    /**
     * Unlike byProduct and all, this returns the row even when deleted is set.
     */
    @Query("SELECT * FROM batch WHERE id = :id")
    suspend fun byId(id: String): BatchEntity?

    @Query("SELECT * FROM batch WHERE deleted = 0")
    suspend fun all(): List<BatchEntity>
}
