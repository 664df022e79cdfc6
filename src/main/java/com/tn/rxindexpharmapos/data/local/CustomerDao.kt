/*
 * Room access to the customer table: reads leave out rows flagged deleted and sort by name, and
 * applyIfNewer writes an incoming row unless the stored copy has a later updated_at.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {
    @Upsert
    suspend fun upsert(row: CustomerEntity)

    @Query("SELECT updated_at FROM customer WHERE id = :id")
    suspend fun updatedAt(id: String): Long?

    @Transaction
    suspend fun applyIfNewer(row: CustomerEntity) {
        val local = updatedAt(row.id)
        // Equal timestamps still overwrite, and a row with no stored timestamp is inserted.
        if (local != null && row.updatedAt < local) return
        upsert(row)
    }

    @Query("SELECT * FROM customer WHERE deleted = 0 ORDER BY name")
    fun observeAll(): Flow<List<CustomerEntity>>

    @Query("SELECT * FROM customer WHERE deleted = 0 ORDER BY name")
    suspend fun all(): List<CustomerEntity>
}
