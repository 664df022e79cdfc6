package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.BatchMeta
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.meta
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.userError
import com.tn.rxindexpharmapos.domain.model.PosUnit

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CatalogRepository {
    override suspend fun updateProduct(
        productId: String, sellPaisaPc: Long, buyPaisaPc: Long, stripPc: Int,
    ) {
        // A soft-deleted product is treated as not found.
        val p = db.productDao().byId(productId)?.takeIf { it.deleted == 0 } ?: userError(
            "পণ্যটি পাওয়া যায়নি", "The item was not found"
        )
        require(sellPaisaPc >= 0 && buyPaisaPc >= 0) {
            tr("দাম ঠিক করে লিখুন", "Write the prices correctly")
        }
        require(stripPc in 1..1000) {
            tr("পাতায় কত পিস, ১–১০০০ লিখুন", "How many pieces in a strip? Write 1–1000")
        }
        // Only strip-sold forms re-evaluate the strip setting; others keep the stored one.
        val stripSet = if (defaultUnit(p.form) == PosUnit.STRIP) {
            // Without a drug id there is no approved size, so approved is null.
            val approved = p.drugId?.let { db.drugStripDao().sizeOf(it) }
            stripSaid(p, stripPc, approved)
        } else p.stripSet
        // Nothing changed, so no outbox row is queued and no sync is kicked.
        if (p.sellPaisa == sellPaisaPc && p.buyPaisa == buyPaisaPc
            && p.stripPc == stripPc && p.stripSet == stripSet
        ) return
        val now = nowMillis()
        val row = p.copy(
            sellPaisa = sellPaisaPc, buyPaisa = buyPaisaPc,
            stripPc = stripPc, stripSet = stripSet,
            updatedAt = stampAfter(p.updatedAt, now),
        )
        // The updated product and its outbox entry go in the same call, so the row is not saved
        // without a pending upsert.
        db.posTxDao().stockFixTx(
            listOf(row),
            emptyList(),
            listOf(
                OutboxEntity(
                    tableName = "product", rowId = row.id, op = "upsert",
                    payload = appJson.encodeToString(ProductEntity.serializer(), row),
                    ts = now,
                )
            ),
        )
        engine.kick()
    }

    /** Fixes a batch line: only its batch No., expiry and quantity are edited.
     *  With stock moves on, the quantity change is written as a FIX move and a changed
     *  batch No./expiry goes out as a batch meta row; otherwise the batch row itself is
     *  updated and pushed as an upsert. */
    override suspend fun updateBatch(batchId: String, qtyPc: Int, batchNo: String, exp: String) {
        val b = db.batchDao().byId(batchId)?.takeIf { it.deleted == 0 } ?: userError(
            "ব্যাচটি পাওয়া যায়নি", "The batch was not found"
        )
        require(qtyPc in 0..10_000_000) {
            tr("পরিমাণ ঠিক করে লিখুন", "Write the quantity correctly")
        }
        // A blank batch number is stored as a dash.
        val no = batchNo.trim().ifBlank { "—" }
        // This compares after the dash rule, so a blank entry on a batch already stored as a dash
        // counts as unchanged.
        if (b.qtyPc == qtyPc && b.batchNo == no && b.exp == exp) return
        val now = nowMillis()
        if (movesOn(db)) {
            // The move carries the difference, not the new total: stored 120, entered 100 gives
            // −20. It is 0 when only batch No. or expiry changed.
            val count = lotWrites(
                listOf(LotChange(b, qtyPc - b.qtyPc)), "FIX", true, now,
            ) { Ulid.new() }
            // A meta row is built only when batch No. or expiry actually differs.
            val meta = if (b.batchNo == no && b.exp == exp) null
            else b.copy(
                batchNo = no, exp = exp,
                updatedAt = stampAfter(b.updatedAt, now),
            ).meta()
            val outbox = count.outbox + listOfNotNull(
                meta?.let {
                    OutboxEntity(
                        tableName = "batch", rowId = it.id, op = "upsert",
                        payload = appJson.encodeToString(BatchMeta.serializer(), it),
                        ts = now,
                    )
                }
            )
            // The batch row itself is not passed; the quantity is carried only by the moves.
            db.posTxDao().stockFixTx(
                emptyList(), emptyList(), outbox, count.moves, listOfNotNull(meta),
            )
        } else {
            val row = b.copy(
                batchNo = no, exp = exp, qtyPc = qtyPc,
                updatedAt = stampAfter(b.updatedAt, now),
            )
            db.posTxDao().stockFixTx(
                emptyList(),
                listOf(row),
                listOf(
                    OutboxEntity(
                        tableName = "batch", rowId = row.id, op = "upsert",
                        payload = appJson.encodeToString(BatchEntity.serializer(), row),
                        ts = now,
                    )
                ),
            )
        }
        // Kicked after the write so the sync sees the new outbox rows.
        engine.kick()
    }
}
