/*
 * Room queries over drug_master: active-row prefix search, lookup by id, a price-and-pack
 * projection for many ids, counting, bulk insert replacing rows with equal keys, and a full wipe.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

// --- daos ---

@Dao interface DrugMasterDao {
    /**
     * Brand-prefix matches rank before generic-only matches, then higher popularity first, then
     * brand alphabetically.
     */
    @Query("""SELECT * FROM drug_master
           WHERE is_active = 1 AND (brand LIKE :prefix || '%' OR generic LIKE :prefix || '%')
           ORDER BY CASE WHEN brand LIKE :prefix || '%' THEN 0 ELSE 1 END, popularity DESC, brand
           LIMIT :limit""")
    /**
     * Callers get at most 30 rows unless they pass another limit.
     */
    suspend fun search(prefix: String, limit: Int = 30): List<DrugMasterEntity>

    @Query("SELECT * FROM drug_master WHERE id = :id")
    suspend fun byId(id: String): DrugMasterEntity?

    @Query("SELECT id, mrp_paisa, pcs_per_strip, strips_per_box FROM drug_master WHERE id IN (:ids)")
    suspend fun mrps(ids: List<String>): List<DrugMrp>

    @Query("SELECT COUNT(*) FROM drug_master") suspend fun count(): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<DrugMasterEntity>)

    @Query("DELETE FROM drug_master") suspend fun clearAll()
}
