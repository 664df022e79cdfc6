package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.tr

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CatalogRepository {

    /**
     * Adds a custom product, one with a null drugId whose "brand" field holds its name.
     * An existing custom product whose brand matches the trimmed name, ignoring case,
     * is returned instead. A new product gets a fresh ULID and is stored together with
     * an outbox upsert row, after which the sync engine is kicked.
     */
    override suspend fun addCustomProduct(name: String): Med {
        val clean = name.trim()
        // Whitespace-only names fail here too, since the check runs after trimming.
        if (clean.isEmpty()) throw IllegalArgumentException(tr("পণ্যের নাম লিখুন", "Write the item's name"))
        // Only custom products (null drugId) count as duplicates. Stored brands are trimmed too,
        // so " Saline " matches "saline" and the existing product comes back with no new outbox
        // row.
        val existing = db.productDao().all().firstOrNull {
            it.drugId == null && it.brand.trim().equals(clean, ignoreCase = true)
        }
        if (existing != null) return existing.toMed()

        val now = nowMillis()
        val product = ProductEntity(
            id = Ulid.new(),
            drugId = null,
            brand = clean,
            dose = "",
            form = "",
            manufacturer = "",
            category = "",
            costPaisa = 0L,
            pricePaisa = 0L,
            updatedAt = now,
        )
        val change = OutboxEntity(
            entityType = "product",
            entityId = product.id,
            op = "upsert",
            payload = appJson.encodeToString(ProductEntity.serializer(), product),
            createdAt = now,
        )
        // The product and its outbox row are handed over in one call, so every stored product has
        // a matching pending change.
        db.posTxDao().productTx(product, listOf(change))
        // Kick only after the write so the engine finds the new row.
        engine.kick()
        return product.toMed()
    }
}
