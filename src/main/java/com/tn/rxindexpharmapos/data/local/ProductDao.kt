package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {
    /** Excludes soft-deleted rows. */
    @Query("SELECT * FROM product WHERE deleted = 0 ORDER BY brand")
    fun observeAll(): Flow<List<ProductEntity>>

    @Query("SELECT * FROM product WHERE deleted = 0 ORDER BY brand")
    suspend fun all(): List<ProductEntity>

    /**
     * Unlike all(), this also returns soft-deleted rows.
     */
    @Query("SELECT * FROM product WHERE id = :id")
    suspend fun byId(id: String): ProductEntity?

    @Upsert
    suspend fun upsert(row: ProductEntity)

    @Query("SELECT updated_at FROM product WHERE id = :id")
    suspend fun updatedAt(id: String): Long?

    /**
     * Applies [row] only if it is at least as new as the stored one
     * (or no row with its id is stored yet).
     */
    @Transaction
    suspend fun applyIfNewer(row: ProductEntity) {
        // Null means no row with this id is stored yet.
        val local = updatedAt(row.id)
        // Ties overwrite: an incoming row with the same updated_at as the stored one still
        // replaces it.
        if (local == null || row.updatedAt >= local) upsert(row)
    }
}
