/*
 * Reads and rewrites the drug_strip table, which pairs each drug_id with its strip_pc piece count.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface DrugStripDao {

    /** All rows in one call. */
    @Query("SELECT * FROM drug_strip")
    suspend fun all(): List<DrugStripEntity>

    /** Strip size for one drug, or null if unknown. */
    @Query("SELECT strip_pc FROM drug_strip WHERE drug_id = :drugId")
    suspend fun sizeOf(drugId: String): Int?

    @Query("DELETE FROM drug_strip")
    suspend fun clear()

    /**
     * REPLACE overwrites any row whose primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rows: List<DrugStripEntity>)

    /**
     * The delete and the insert run in one transaction, so a failed insert rolls back the clear as
     * well.
     */
    @Transaction
    suspend fun replaceAll(rows: List<DrugStripEntity>) {
        clear()
        // An empty list just leaves the table cleared.
        if (rows.isNotEmpty()) insertAll(rows)
    }
}
