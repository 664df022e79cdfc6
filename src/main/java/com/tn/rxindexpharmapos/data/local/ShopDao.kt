package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert

/**
 * One-row DAO for the pharmacy identity. The table holds a single row with
 * [ShopEntity.id] = 1. [applyIfNewer] keeps the row with the later timestamp.
 */
@Dao
interface ShopDao {
    @Query("SELECT * FROM shop WHERE id = 1")
    suspend fun get(): ShopEntity?

    @Upsert
    suspend fun upsert(row: ShopEntity)

    @Query("SELECT updated_at FROM shop WHERE id = 1")
    suspend fun updatedAt(): Long?

    /** Sync apply: no-op if the local row is newer. */
    @Transaction
    suspend fun applyIfNewer(row: ShopEntity) {
        val local = updatedAt()
        // Only a strictly older row is skipped; equal timestamps or no local row let the incoming
        // one win.
        if (local != null && row.updatedAt < local) return
        // Forcing id 1 keeps the table single-row.
        upsert(row.copy(id = 1L))
    }
}
