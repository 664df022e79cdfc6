package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import kotlinx.serialization.encodeToString

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    /** Kicked after each write so queued outbox rows get synced. */
    private val engine: SyncEngine,
) : CatalogRepository {

    /**
     * Writes off the given batches in one transaction: builds the write-off
     * records and their `WRITEOFF` lot changes, stores them together with
     * their outbox rows, and kicks the sync engine. Returns null if nothing
     * is written off.
     */
    override suspend fun writeOffExpired(batchIds: List<String>): WriteoffSummary? {
        val now = nowMillis()
        // Duplicate ids are dropped so a batch listed twice is written off only once; ids with no
        // stored batch are skipped.
        val batches = batchIds.distinct().mapNotNull { db.batchDao().byId(it) }
        val products = batches
            .map { it.productId }
            .distinct()
            .mapNotNull { db.productDao().byId(it) }
            .associateBy { it.id }
        val (records, _) = expiredWriteoffs(batches, products, now, ids = { Ulid.new() })
        if (records.isEmpty()) return null

        val byBatch = batches.associateBy { it.id }
        // Negative pieces take the written-off stock out of each lot; getValue throws if a
        // record's batchId is not among the loaded batches.
        val writes = lotWrites(
            records.map { LotChange(byBatch.getValue(it.batchId), -it.pieces, it.id) },
            "WRITEOFF", movesOn(db), now, ids = { Ulid.new() },
        )
        val outbox = writes.outbox + records.map { writeoff ->
            OutboxEntity(0L, "stock_writeoff", writeoff.id, "upsert", appJson.encodeToString(writeoff), now)
        }
        db.posTxDao().writeoffTx(records, writes.rows, outbox, writes.moves)
        // Kicked only after the transaction so the engine sees the new outbox rows.
        engine.kick()

        // Paisa to rupees, widened to Long against overflow: 3 pieces at 1250 paisa gives 37.5.
        return WriteoffSummary(
            count = records.size,
            pieces = records.sumOf { it.pieces },
            valuePkr = records.sumOf { it.pieces.toLong() * it.buyPaisaPc } / 100.0,
        )
    }

}
