/*
 * Declares the push queue: enqueue adds rows, oldest reads a batch in seq order, and after a push
 * delete removes the handled rows while markFailed notes the failure on rows left in place.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** The queue of local writes waiting to be pushed, oldest first by seq. */
@Dao
interface OutboxDao {
    /** seq 0 lets SQLite hand out the next seq. */
    @Insert
    suspend fun enqueue(row: OutboxEntity)

    /**
     * :limit caps how many rows one call returns.
     */
    @Query("SELECT * FROM outbox ORDER BY seq LIMIT :limit")
    suspend fun oldest(limit: Int): List<OutboxEntity>

    @Query("DELETE FROM outbox WHERE seq IN (:seqs)")
    suspend fun delete(seqs: List<Long>)

    /** Counts one more failed push for each row and keeps the error. */
    @Query("UPDATE outbox SET attempts = attempts + 1, last_error = :error WHERE seq IN (:seqs)")
    suspend fun markFailed(seqs: List<Long>, error: String)

    /** Rows not yet accepted by the server. */
    @Query("SELECT COUNT(*) FROM outbox")
    suspend fun pending(): Int
}
