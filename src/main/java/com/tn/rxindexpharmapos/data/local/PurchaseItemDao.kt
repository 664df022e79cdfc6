/*
 * Declares a suspend insert for purchase line items that quietly skips rows whose key already
 * exists.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface PurchaseItemDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOnce(row: PurchaseItemEntity)
}
