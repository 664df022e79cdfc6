/*
 * Maps Room shop and meta rows to domain models, using placeholders when data is absent. Saving a
 * profile writes the shop row and an outbox upsert under one timestamp, then kicks the sync
 * engine.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.ShopEntity
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.grouped
import com.tn.rxindexpharmapos.domain.model.DbInfo
import com.tn.rxindexpharmapos.domain.model.Shop
import kotlin.math.roundToInt

class RoomShopRepository(private val db: RxPosDatabase, private val engine: SyncEngine) : ShopRepository {
    /**
     * No stored row yields a Shop with every field empty.
     */
    override suspend fun shop(): Shop = db.shopDao().get()?.let { Shop(it.name, it.owner, it.address, it.phone, it.license) } ?: Shop("", "", "", "", "")

    override suspend fun dbInfo(): DbInfo {
        val meta = db.metaDao()
        val version = meta.get("drugdb_version")?.toLongOrNull()
        val count = meta.get("drugdb_count")?.toLongOrNull()
        // A missing or non-numeric version or count gives dashes everywhere, while a missing size
        // alone counts as zero bytes.
        if (version == null || count == null) return DbInfo("—", "—", "—")
        // Stored size is in bytes; shown rounded to MB.
        return DbInfo(bn(grouped(count)), bn(version), bn(((meta.get("drugdb_size")?.toLongOrNull() ?: 0L) / 1_048_576.0).roundToInt()) + " MB")
    }

    override suspend fun suppliers(): List<String> = db.supplierDao().all().map { it.name }

    override suspend fun saveShop(shop: Shop) {
        // Derived from the stored updatedAt (zero if none) and the clock, and shared by the row
        // and its outbox entry.
        val now = stampAfter(db.shopDao().updatedAt() ?: 0L, nowMillis())
        val entity = ShopEntity(name = shop.name, owner = shop.owner, address = shop.address, phone = shop.phone, license = shop.license, updatedAt = now)
        db.posTxDao().shopTx(entity, listOf(OutboxEntity(entity = "shop", entityId = "1", op = "upsert", payload = appJson.encodeToString(ShopEntity.serializer(), entity), createdAt = now)))
        // Kicked only after the write returns, so the queued op already exists.
        engine.kick()
    }
}
