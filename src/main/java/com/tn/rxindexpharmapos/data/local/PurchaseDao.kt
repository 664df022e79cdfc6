package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * A repeated insert that hits an existing key leaves the stored row unchanged.
 */
@Dao
interface PurchaseDao {
    /**
     * Create-once insert: a row that conflicts with an existing one is ignored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOnce(row: PurchaseEntity)
}
