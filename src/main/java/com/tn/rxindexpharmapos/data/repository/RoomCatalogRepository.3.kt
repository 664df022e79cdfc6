package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.matchesSearch
import com.tn.rxindexpharmapos.domain.packPieces
import com.tn.rxindexpharmapos.domain.searchWords
import com.tn.rxindexpharmapos.domain.stripKnown
import com.tn.rxindexpharmapos.domain.userError
import com.tn.rxindexpharmapos.domain.model.Med

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CatalogRepository {

    // ── নাম দিয়ে খোঁজ ───────────────────────────────────────────────
    // One word: fetch just `limit` rows. Several words: fetch a wider page by the first word,
    // then keep only rows matching the whole query.
    override suspend fun searchDrugs(prefix: String, limit: Int): List<Med> {
        val words = searchWords(prefix)
        if (words.isEmpty()) return emptyList()
        // The later filter can drop most rows fetched by the first word alone, so several words
        // fetch 400 rows to still have up to `limit` left after filtering.
        val fetch = if (words.size == 1) limit else 400
        val approved = approvedStrips()
        // Prices are in paisa: 12550 becomes an mrp of 125.5, and a missing mrp becomes 0. Drugs
        // with no approved strip size count 10 pieces.
        val rows =
            db.drugMasterDao().search(words.first(), fetch).map { d ->
                Med(
                    id = d.id,
                    brand = d.brand,
                    strength = d.strength,
                    generic = d.generic,
                    maker = d.maker,
                    form = d.form,
                    mrp = (d.mrpPaisa ?: 0L) / 100.0,
                    cost = 0.0,
                    stock = 0,
                    cases = 0,
                    allIds = emptyList(),
                    drugId = d.id,
                    isProduct = false,
                    approvedPcs = approved[d.id] ?: 10,
                    stripPcs = stripKnown(d.form, approved[d.id] ?: 10, false, approved[d.id]),
                    pcsPerStrip = approved[d.id],
                    boxPieces = packPieces(d.pcsPerStrip, d.stripsPerBox),
                )
            }
        if (words.size == 1) return rows
        // The result can still hold fewer than `limit` rows if fewer matches turn up among the 400
        // fetched.
        return rows.filter { matchesSearch(it, prefix) }.take(limit)
    }

    // ── ড্রাগ → product: reuse the drug's existing product, else create one and queue it for sync.
    override suspend fun ensureProductFromDrug(
        drugId: String,
        stripPc: Int?,
    ): Med {
        val approvedForced = db.drugStripDao().sizeOf(drugId)
        // The first product with this drugId is reused, so a drug never gets a second product
        // here.
        val existing = db.productDao().all().find { it.drugId == drugId }
        if (existing != null) {
            // A given strip size is saved on the existing product.
            val up = if (stripPc == null) existing else saveStrip(existing, stripPc, approvedForced)
            return up.toMed(approvedForced)
        }
        // An unknown drugId ends in a user error before anything is written.
        val d = db.drugMasterDao().byId(drugId) ?: userError("\u0993\u09b7\u09c1\u09a7\u099f\u09bf \u09a1\u09be\u099f\u09be\u09ac\u09c7\u09b8\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf", "The medicine was not found in the database")
        val now = nowMillis()
        val shop = db.metaDao().get("shop_id")
        // When productIdFor gives an id, it may already have a row, so updatedAt is stamped after
        // that row's timestamp instead of `now`.
        val pid = if (shop != null) { productIdFor(shop, d.id) ?: Ulid.new() } else { Ulid.new() }
        val product =
            ProductEntity(
                id = pid,
                drugId = d.id,
                brand = d.brand,
                strength = d.strength,
                generic = d.generic,
                maker = d.maker,
                form = d.form,
                sellPaisa = d.mrpPaisa ?: 0L,
                buyPaisa = 0L,
                stripPc = (stripPc ?: approvedForced ?: 10),
                // Only a user-chosen strip size that differs from the approved one is locked.
                stripSet = if (stripPc != null && stripPc != approvedForced) 1 else 0,
                updatedAt = db.productDao().byId(pid)?.let { stampAfter(it.updatedAt, now) } ?: now,
            )
        // The outbox body is the serialized product, so the synced upsert carries the same values
        // as the local row.
        db.posTxDao().productTx(
            product,
            listOf(OutboxEntity(op = "upsert", table = "product", rowId = product.id, bodyJson = appJson.encodeToString(ProductEntity.serializer(), product), createdAt = now)),
        )
        // Kicked only after the write, so the engine finds the queued upsert.
        engine.kick()
        return product.toMed(approvedForced)
    }

    /**
     * pcsPerStrip is the approved size, not the product's stored stripPc.
     */
    private fun ProductEntity.toMed(
        approvedForced: Int? = null,
    ): Med = Med(
        id = id,
        brand = brand,
        strength = strength,
        generic = generic,
        maker = maker,
        form = form,
        mrp = sellPaisa / 100.0,
        cost = buyPaisa / 100.0,
        stock = 0,
        cases = 0,
        allIds = emptyList(),
        drugId = drugId,
        isProduct = true,
        approvedPcs = stripPc,
        stripPcs = stripKnown(form, stripPc, stripSet == 1, approvedForced),
        pcsPerStrip = approvedForced,
        reorderPcs = lowStockPc.coerceAtLeast(0),
        boxSize = boxSize.coerceAtLeast(0), // normalize — never leak a negative value out of the repo
    )

}
