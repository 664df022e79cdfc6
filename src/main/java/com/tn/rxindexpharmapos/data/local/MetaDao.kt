/*
 * Reads and writes string values in the meta key-value table through Room.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MetaDao {

    @Query("SELECT value FROM meta WHERE `key` = :key")
    suspend fun get(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(row: MetaEntity)

    /**
     * IGNORE keeps any existing row for that key, whereas put overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun putIfAbsent(row: MetaEntity)

    @Query("DELETE FROM meta WHERE `key` = :key")
    suspend fun delete(key: String)
}
