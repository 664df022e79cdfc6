/*
 * Room data access for suggestion rows that keeps, per id, the row with the latest updated_at.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert

@Dao
interface SuggestionDao {
    @Upsert
    suspend fun upsert(row: SuggestionEntity)

    @Query("SELECT updated_at FROM suggestion WHERE id = :id")
    suspend fun updatedAt(id: String): Long?

    @Transaction
    suspend fun applyIfNewer(row: SuggestionEntity) {
        val currentUpdatedAt = updatedAt(row.id)
        // A missing row is inserted, and an equal timestamp still overwrites, so re-sending the
        // same row replaces it.
        if (currentUpdatedAt == null || row.updatedAt >= currentUpdatedAt) {
            upsert(row)
        }
    }
}
