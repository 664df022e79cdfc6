package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.BatchMeta
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.meta
import com.tn.rxindexpharmapos.data.sync.SyncEngine

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CatalogRepository {

    /**
     * Retire un lot (soft-delete `deleted = 1`) sans toucher à sa quantité.
     * Distinct de `deleteProduct` qui balaie aussi tous les lots du produit.
     *
     * No-op si le lot est introuvable ou déjà supprimé.
     */
    override suspend fun deleteBatch(batchId: String) {
        val batch = db.batchDao().byId(batchId)?.takeIf { it.deleted == 0 } ?: return
        val now = nowMillis()
        val updated = batch.copy(deleted = 1, updatedAt = stampAfter(batch.updatedAt, now))
        // Under the movement log, the batch list stays empty and the metadata goes in the fifth
        // argument. The outbox payload is BatchMeta, not the full entity.
        if (db.movesOn()) {
            // Journal des mouvements actif : seules les métadonnées du lot sont écrites et publiées.
            db.posTxDao().stockFixTx(
                emptyList(),
                emptyList(),
                listOf(OutboxEntity(0L, "batch", updated.id, "upsert", appJson.encodeToString(BatchMeta.serializer(), updated.meta()), now)),
                emptyList(),
                listOf(updated.meta()),
            )
        } else {
            // Without the movement log, the full BatchEntity is stored and published, quantity
            // included.
            db.posTxDao().stockFixTx(
                products = emptyList(),
                batches = listOf(updated),
                outbox = listOf(OutboxEntity(0L, "batch", updated.id, "upsert", appJson.encodeToString(BatchEntity.serializer(), updated), now)),
            )
        }
        // Kicks the engine only after the write call returns, so the new outbox row is already
        // stored.
        engine.kick()
    }

    /**
     * Retire un produit (soft-delete) ainsi que tous ses lots.
     *
     * No-op si le produit est introuvable ou déjà supprimé.
     */
    override suspend fun deleteProduct(productId: String) {
        val prod = db.productDao().byId(productId)?.takeIf { it.deleted == 0 } ?: return
        val now = nowMillis()
        // byProduct is not filtered on deleted, so batches already removed are stamped again and
        // republished too.
        val batches = db.batchDao().byProduct(productId).map {
            it.copy(deleted = 1, updatedAt = stampAfter(it.updatedAt, now))
        }
        val product = prod.copy(deleted = 1, updatedAt = stampAfter(prod.updatedAt, now))
        if (db.movesOn()) {
            // Journal des mouvements actif : seules les métadonnées des lots sont écrites et publiées.
            val metas = batches.map { it.meta() }
            // Batch outbox rows are queued before the product row.
            val outbox = metas.map { OutboxEntity(0L, "batch", it.id, "upsert", appJson.encodeToString(BatchMeta.serializer(), it), now) } +
                OutboxEntity(0L, "product", product.id, "upsert", appJson.encodeToString(ProductEntity.serializer(), product), now)
            // The product is written in full in both branches. Only the batch side switches to
            // metadata.
            db.posTxDao().stockFixTx(
                listOf(product),
                emptyList(),
                outbox,
                emptyList(),
                metas,
            )
        } else {
            db.posTxDao().stockFixTx(
                products = listOf(product),
                batches = batches,
                outbox = batches.map { OutboxEntity(0L, "batch", it.id, "upsert", appJson.encodeToString(BatchEntity.serializer(), it), now) } +
                    OutboxEntity(0L, "product", product.id, "upsert", appJson.encodeToString(ProductEntity.serializer(), product), now),
            )
        }
        engine.kick()
    }

}
