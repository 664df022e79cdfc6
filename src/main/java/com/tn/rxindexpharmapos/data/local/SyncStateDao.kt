/*
 * Reads and stores a sync cursor per entity. cursor returns null when no row exists for that
 * entity, and put replaces any conflicting row.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncStateDao {
    @Query("SELECT last_cursor FROM sync_state WHERE entity = :entity")
    suspend fun cursor(entity: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(row: SyncStateEntity)
}
