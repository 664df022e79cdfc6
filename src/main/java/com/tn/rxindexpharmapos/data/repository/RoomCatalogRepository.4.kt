package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.userError

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CatalogRepository {
    // -------- strip count and low-stock level --------
    /** product.drugId → approved pack count, one Room read. */
    private suspend fun approvedStrips(): Map<String, Int> = db.drugStripDao().all().associate { it.drugId to it.stripPc }
    /** Pure decision: still follow the approved catalog value, or is this the user's own answer? */
    private fun stripSaid(
        p: ProductEntity,
        stripPc: Int,
        approved: Int?,
    ) = if (p.stripSet == 1 && p.stripPc == stripPc) 1 else if (approved == null || stripPc != approved) 1 else 0

    // Writes the product row and its outbox row in one transaction, then kicks the sync engine.
    private suspend fun saveStrip(
        p: ProductEntity,
        stripPc: Int,
        approved: Int?,
    ): ProductEntity {
        require(stripPc in 1..1000) { tr("পাতায় কত পিস, ১–১০০০ লিখুন", "How many pieces in a strip? Write 1–1000") }
        // With approved 10: entering 10 gives 0 (follow the catalog), 12 gives 1, and going back
        // from 12 to 10 gives 0 again. Re-entering a count the user already set keeps 1, even when
        // it equals the approved value.
        val said = stripSaid(p, stripPc, approved)
        // Nothing changed, so no outbox row is written and the sync engine is not kicked.
        if (p.stripPc == stripPc && p.stripSet == said) return p
        val now = nowMillis()
        val row = p.copy(stripPc = stripPc, stripSet = said, updatedAt = stampAfter(p.updatedAt, now))
        db.posTxDao().stockFixTx(
            productUpserts = listOf(row), productTombstones = emptyList(),
            outbox = listOf(OutboxEntity(kind = "product", refId = row.id, op = "upsert",
                payloadJson = appJson.encodeToString(ProductEntity.serializer(), row), createdAt = now)),
        )
        engine.kick()
        return row
    }

    override suspend fun setStrip(
        productId: String,
        stripPc: Int,
    ) {
        // Deleted rows get the same not-found error as missing ones.
        val p = db.productDao().byId(productId)?.takeIf { it.deleted == 0 } ?: userError("পণ্যটি পাওয়া যায়নি", "The item was not found")
        // A product with no drugId has no approved count, so any valid count counts as the user's
        // own.
        saveStrip(p, stripPc, p.drugId?.let { db.drugStripDao().sizeOf(it) })
    }

    // Explicit level. An unchanged value is a no-op.
    override suspend fun setLowLevel(
        productId: String,
        pieces: Int,
    ) {
        val p = db.productDao().byId(productId)?.takeIf { it.deleted == 0 } ?: userError("পণ্যটি পাওয়া যায়নি", "The item was not found")
        // Zero is a valid level.
        require(pieces in 0..10_000_000) { tr("সতর্ক সীমা ঠিক করে লিখুন", "Write the warning level correctly") }
        if (p.lowStockPc == pieces) return
        val now = nowMillis()
        val row = p.copy(lowStockPc = pieces, updatedAt = stampAfter(p.updatedAt, now))
        db.posTxDao().stockFixTx(
            productUpserts = listOf(row), productTombstones = emptyList(),
            outbox = listOf(OutboxEntity(kind = "product", refId = row.id, op = "upsert",
                payloadJson = appJson.encodeToString(ProductEntity.serializer(), row), createdAt = now)),
        )
        engine.kick()
    }

}
