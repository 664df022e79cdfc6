package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert

@Dao
interface SupplierDao {
    @Upsert
    suspend fun upsert(row: SupplierEntity)

    // Stored updated_at for this row, or null when the row does not exist.
    @Query("SELECT updated_at FROM supplier WHERE id = :id")
    suspend fun updatedAt(id: String): Long?

    // Upserts the row unless the stored copy is newer. Runs both halves atomically.
    @Transaction
    suspend fun applyIfNewer(row: SupplierEntity) {
        val local = updatedAt(row.id)
        // Strict less-than: an incoming row with the same updated_at as the stored copy still
        // overwrites it.
        if (local != null && row.updatedAt < local) return
        upsert(row)
    }

    /**
     * Rows with any nonzero deleted value stay stored but are hidden here.
     */
    @Query("SELECT * FROM supplier WHERE deleted = 0 ORDER BY name")
    suspend fun all(): List<SupplierEntity>
}
