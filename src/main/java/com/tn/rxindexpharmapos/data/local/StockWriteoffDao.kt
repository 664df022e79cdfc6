/*
 * Room interface for adding stock write-off rows; its one insert suspends and leaves rows already
 * stored untouched.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface StockWriteoffDao {
    /** A write-off whose id is already stored is skipped. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOnce(row: StockWriteoffEntity)
}
