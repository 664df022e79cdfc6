package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.dayStartMillis
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.BatchMeta
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.PurchaseEntity
import com.tn.rxindexpharmapos.data.local.PurchaseItemEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.SupplierEntity
import com.tn.rxindexpharmapos.data.local.meta
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.DEFAULT_STRIP_PC
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.matchesSearch
import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.packPieces
import com.tn.rxindexpharmapos.domain.searchWords
import com.tn.rxindexpharmapos.domain.stripKnown
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.userError
import kotlin.math.max
import kotlinx.serialization.encodeToString

/**
 * CatalogRepository implementation that holds the local database and the sync engine.
 */
class RoomCatalogRepository(
    private val db: RxPosDatabase,
    /** Kicked after each write so queued outbox rows get synced. */
    private val engine: SyncEngine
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
            products = listOf(row), batches = emptyList(),
            outbox = listOf(OutboxEntity(entity = "product", entityId = row.id, op = "upsert",
                payload = appJson.encodeToString(ProductEntity.serializer(), row), createdAt = now)),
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
            products = listOf(row), batches = emptyList(),
            outbox = listOf(OutboxEntity(entity = "product", entityId = row.id, op = "upsert",
                payload = appJson.encodeToString(ProductEntity.serializer(), row), createdAt = now)),
        )
        engine.kick()
    }

    override suspend fun meds(): List<Med> {
        val batches = db.batchDao().all().groupBy { it.productId }
        val sold = db.saleItemDao().piecesSoldSince(dayStartMillis(6)).associate { it.productId to it.pieces }
        val soldMonth = db.saleItemDao().piecesSoldSince(dayStartMillis(29)).associate { it.productId to it.pieces }
        val products = db.productDao().all()
        // Look up only the drug master rows linked to a product, matched by drug id.
        val drugIds = products.mapNotNull { it.drugId }.distinct()
        val facts = db.drugMasterDao().mrps(drugIds).associateBy { it.id }
        val approvedStrips = approvedStrips()

        return products.map { p ->
            val bs = batches[p.id].orEmpty()
            // Negative batches are summed too, so oversold batches lower the total.
            val stockPc = bs.sumOf { it.qtyPc }
            // Integer division drops partial strips, and the floor of 1 avoids dividing by zero
            // when stripPc is 0: 25 pieces at 10 per strip gives 2.
            val soldStrips = (sold[p.id] ?: 0) / p.stripPc.coerceAtLeast(1)
            // Only batches with stock are listed, earliest expiry first; zero batches are dropped
            // and negative ones go to negativeBatches.
            val batchList = bs
                .filter { it.qtyPc > 0 }
                .sortedBy { it.exp }
                .map { Batch(it.batchNo, it.exp, it.qtyPc, it.id) }
            val fact = p.drugId?.let { facts[it] }
            // Null when the product has no drug id or no master row.
            val mrp = fact?.mrpPaisa?.let { it / 100.0 }
            val approved = p.drugId?.let { approvedStrips[it] }
            // strip_set is stored as 0/1; convert to Boolean for the shared model
            val known = stripKnown(p.form, p.stripPc, p.stripSet == 1, approved)
            val packPc = fact?.let { packPieces(it.pcsPerStrip, it.stripsPerBox) }
            val negatives = bs.filter { it.qtyPc < 0 }
                .map { Batch(it.batchNo, it.exp, it.qtyPc, it.id) }
            // Weekly demand example: 10 sold this week and 60 this month give max(10.0, 14.0) =
            // 14.0.
            Med(
                id = p.id, brand = p.brand, strength = p.strength, generic = p.generic,
                maker = p.maker, form = p.form,
                buy = p.buyPaisa / 100.0, pc = p.sellPaisa / 100.0,
                stock = stockPc, vel = soldStrips, batches = batchList,
                drugId = p.drugId, mrp = mrp, stripPc = p.stripPc,
                stripKnown = known, approvedStrip = approved, packPc = packPc,
                oversold = negatives,
                lowAt = p.lowStockPc.coerceAtLeast(0),
                // Weekly demand: the larger of the last 7 days' sales and the 30-day rate scaled to a week.
                pace = max((sold[p.id] ?: 0).toDouble(), (soldMonth[p.id] ?: 0) * 7.0 / 30.0),
                boxSize = p.boxSize.coerceAtLeast(0))
        }
    }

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
                    pc = (d.mrpPaisa ?: 0L) / 100.0,
                    mrp = d.mrpPaisa?.let { it / 100.0 },
                    buy = 0.0,
                    stock = 0,
                    vel = 0,
                    batches = emptyList(),
                    drugId = d.id,
                    stocked = false,
                    stripPc = approved[d.id] ?: DEFAULT_STRIP_PC,
                    stripKnown = stripKnown(d.form, approved[d.id] ?: DEFAULT_STRIP_PC, false, approved[d.id]),
                    approvedStrip = approved[d.id],
                    packPc = packPieces(d.pcsPerStrip, d.stripsPerBox),
                )
            }
        if (words.size == 1) return rows
        // The result can still hold fewer than `limit` rows if fewer matches turn up among the 400
        // fetched.
        return rows.filter { it.matchesSearch(prefix) }.take(limit)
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
                stripPc = (stripPc ?: approvedForced ?: DEFAULT_STRIP_PC),
                // Only a user-chosen strip size that differs from the approved one is locked.
                stripSet = if (stripPc != null && stripPc != approvedForced) 1 else 0,
                updatedAt = db.productDao().byId(pid)?.let { stampAfter(it.updatedAt, now) } ?: now,
            )
        // The outbox body is the serialized product, so the synced upsert carries the same values
        // as the local row.
        db.posTxDao().productTx(
            product,
            listOf(OutboxEntity(op = "upsert", entity = "product", entityId = product.id, payload = appJson.encodeToString(ProductEntity.serializer(), product), createdAt = now)),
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
        pc = sellPaisa / 100.0,
        buy = buyPaisa / 100.0,
        stock = 0,
        vel = 0,
        batches = emptyList(),
        drugId = drugId,
        stocked = true,
        stripPc = stripPc,
        stripKnown = stripKnown(form, stripPc, stripSet == 1, approvedForced),
        approvedStrip = approvedForced,
        lowAt = lowStockPc.coerceAtLeast(0),
        boxSize = boxSize.coerceAtLeast(0), // normalize — never leak a negative value out of the repo
    )

    /**
     * Stock in against a supplier. Matches or creates the supplier, reprices the products the
     * lines change, opens a batch and a purchase item per line, queues the outbox rows and
     * stores the whole purchase locally before kicking the sync engine.
     */
    override suspend fun receiveStock(
        lines: List<StockReceiptLine>,
        supplierName: String,
        invoiceNo: String,
    ) {
        if (lines.isEmpty()) return
        val now = nowMillis()
        val purchaseId = Ulid.new()
        // Match an existing supplier case-insensitively, else create one on the fly.
        val name = supplierName.trim()
        val existing = if (name.isNotEmpty())
            // Scans every supplier; with duplicates by name, the first match wins.
            db.supplierDao().all().firstOrNull { it.name.trim().equals(name, ignoreCase = true) }
        else null
        // A blank name creates no supplier, leaving the purchase's supplierId null.
        val party = if (name.isNotEmpty() && existing == null)
            SupplierEntity(Ulid.new(), name, now) else null
        val batches = mutableListOf<BatchEntity>()
        val items = mutableListOf<PurchaseItemEntity>()
        val products = LinkedHashMap<String, ProductEntity>()
        val approved = approvedStrips()
        var total = 0L
        lines.forEach { line ->
            // Carry forward any prior edit to the same product in this receipt.
            val p = products[line.productId] ?: db.productDao().byId(line.productId) ?: return@forEach
            // Apply edits from the receipt line; a zero or absent field keeps the existing value.
            val nBuyPc = line.buyPaisaPc?.takeIf { it > 0 } ?: p.buyPaisa
            val nSellPc = line.sellPaisaPc?.takeIf { it > 0 } ?: p.sellPaisa
            val nStrip = line.stripPc?.takeIf { it > 0 } ?: p.stripPc
            // stripSet is only re-evaluated when the line sets a strip size.
            val nStripSet = if (line.stripPc != null && line.stripPc > 0)
                stripSaid(p, nStrip, p.drugId?.let { approved[it] }) else p.stripSet
            // Unlike the other fields, a zero alert level is kept; only a negative one is clamped
            // to 0.
            val nAlert = line.lowStockPc?.coerceAtLeast(0) ?: p.lowStockPc
            // A box size outside 1..1000 is ignored and the stored one kept.
            val nBox = line.boxSize?.takeIf { it in 1..1000 } ?: p.boxSize
            // Only products whose fields actually change are copied into the map, and only those
            // get product outbox rows.
            if (nBuyPc != p.buyPaisa || nSellPc != p.sellPaisa || nStrip != p.stripPc ||
                nStripSet != p.stripSet || nAlert != p.lowStockPc || nBox != p.boxSize) {
                products[p.id] = p.copy(
                    buyPaisa = nBuyPc,
                    sellPaisa = nSellPc,
                    stripPc = nStrip,
                    stripSet = nStripSet,
                    lowStockPc = nAlert,
                    boxSize = nBox,
                    updatedAt = stampAfter(p.updatedAt, now),
                )
            }
            // Every receipt line opens a new batch; a blank batch no. becomes a dash and a
            // missing expiry a far-future one.
            batches += BatchEntity(
                id = Ulid.new(), productId = p.id,
                batchNo = line.batchNo.ifBlank { "\u2014" },
                exp = line.exp ?: "2099-12",
                qtyPc = line.pieces, updatedAt = now,
            )
            // batches.last() is the batch appended just above for this line.
            items += PurchaseItemEntity(
                id = Ulid.new(), purchaseId = purchaseId, productId = p.id,
                batchId = batches.last().id, qtyPc = line.pieces,
                buyPaisaPc = nBuyPc, sellPaisaPc = nSellPc,
            )
            // The total uses the line's effective buy price, e.g. 30 pieces at 250 paisa adds
            // 7500.
            total += line.pieces * nBuyPc
        }
        // Every line can be skipped for an unknown product id, so an all-unknown receipt writes
        // nothing, not even the supplier.
        if (items.isEmpty()) return
        val purchase = PurchaseEntity(
            id = purchaseId, supplierId = (existing ?: party)?.id, invoiceNo = invoiceNo.trim(),
            totalPaisa = total, createdAt = now, updatedAt = now,
        )
        // Capacity is the optional new supplier, the changed products, one batch and one item per
        // line, plus 1 for the purchase.
        val outbox = ArrayList<OutboxEntity>(
            listOfNotNull(party).size + products.size + batches.size + items.size + 1,
        )
        party?.let { p ->
            outbox += OutboxEntity(
                0L, "supplier", p.id, "upsert", appJson.encodeToString(SupplierEntity.serializer(), p), now,
            )
        }
        products.values.forEach { p ->
            outbox += OutboxEntity(
                0L, "product", p.id, "upsert", appJson.encodeToString(ProductEntity.serializer(), p), now,
            )
        }
        // The queue order is supplier, products, purchase, batches, items, so each row comes after
        // the rows it references.
        outbox += OutboxEntity(
            0L, "purchase", purchase.id, "upsert",
            appJson.encodeToString(PurchaseEntity.serializer(), purchase), now,
        )
        batches.forEach {
            outbox += OutboxEntity(0L, "batch", it.id, "upsert", appJson.encodeToString(BatchEntity.serializer(), it), now)
        }
        items.forEach { outbox += OutboxEntity(
            0L, "purchase_item", it.id, "upsert", appJson.encodeToString(PurchaseItemEntity.serializer(), it), now,
        ) }
        // Purchase + items, new batches, a new supplier, repriced products and the outbox rows
        // are written in one transaction.
        db.posTxDao().purchaseTx(
            purchase = purchase,
            items = items,
            batches = batches,
            supplier = party,
            products = products.values.toList(),
            outbox = outbox,
        )
        // Kicked only after the transaction commits, so the queued rows are already stored.
        engine.kick()
    }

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
            strength = "",
            form = "",
            maker = "",
            generic = "",
            buyPaisa = 0L,
            sellPaisa = 0L,
            updatedAt = now,
        )
        val change = OutboxEntity(
            entity = "product",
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

    /**
     * Writes off the given batches in one transaction: builds the write-off
     * records and their `WRITEOFF` lot changes, stores them together with
     * their outbox rows, and kicks the sync engine. Returns an empty summary if
     * nothing is written off.
     */
    override suspend fun writeOffExpired(batchIds: List<String>): WriteoffSummary {
        val now = nowMillis()
        // Duplicate ids are dropped so a batch listed twice is written off only once; ids with no
        // stored batch are skipped.
        val batches = batchIds.distinct().mapNotNull { db.batchDao().byId(it) }
        val products = batches
            .map { it.productId }
            .distinct()
            .mapNotNull { db.productDao().byId(it) }
            .associateBy { it.id }
        val (records, _) = expiredWriteoffs(batches, products, now, newId = { Ulid.new() })
        if (records.isEmpty()) return WriteoffSummary(0, 0, 0.0)

        val byBatch = batches.associateBy { it.id }
        // Negative pieces take the written-off stock out of each lot; getValue throws if a
        // record's batchId is not among the loaded batches.
        val writes = lotWrites(
            records.map { LotChange(byBatch.getValue(it.batchId), -it.pieces, it.id) },
            "WRITEOFF", movesOn(db), now, newId = { Ulid.new() },
        )
        val outbox = writes.outbox + records.map { writeoff ->
            OutboxEntity(0L, "stock_writeoff", writeoff.id, "upsert", appJson.encodeToString(writeoff), now)
        }
        db.posTxDao().writeoffTx(records, writes.rows, outbox, writes.moves)
        // Kicked only after the transaction so the engine sees the new outbox rows.
        engine.kick()

        // Paisa to rupees, widened to Long against overflow: 3 pieces at 1250 paisa gives 37.5.
        return WriteoffSummary(
            lots = records.size,
            pieces = records.sumOf { it.pieces },
            valueTk = records.sumOf { it.pieces.toLong() * it.buyPaisaPc } / 100.0,
        )
    }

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
                    entity = "product", entityId = row.id, op = "upsert",
                    payload = appJson.encodeToString(ProductEntity.serializer(), row),
                    createdAt = now,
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
            val writes = lotWrites(
                listOf(LotChange(b, qtyPc - b.qtyPc)), "FIX", true, now,
            ) { Ulid.new() }
            // A meta row is built only when batch No. or expiry actually differs.
            val meta = if (b.batchNo == no && b.exp == exp) null
            else b.copy(
                batchNo = no, exp = exp,
                updatedAt = stampAfter(b.updatedAt, now),
            ).meta()
            val outbox = writes.outbox + listOfNotNull(
                meta?.let {
                    OutboxEntity(
                        entity = "batch", entityId = it.id, op = "upsert",
                        payload = appJson.encodeToString(BatchMeta.serializer(), it),
                        createdAt = now,
                    )
                }
            )
            // The batch row itself is not passed; the quantity is carried only by the moves.
            db.posTxDao().stockFixTx(
                emptyList(), emptyList(), outbox, writes.moves, listOfNotNull(meta),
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
                        entity = "batch", entityId = row.id, op = "upsert",
                        payload = appJson.encodeToString(BatchEntity.serializer(), row),
                        createdAt = now,
                    )
                ),
            )
        }
        // Kicked after the write so the sync sees the new outbox rows.
        engine.kick()
    }

    /**
     * Retires one batch (soft-delete `deleted = 1`) without touching its quantity.
     * Unlike `deleteProduct`, which also sweeps every batch of the product.
     *
     * No-op when the batch is missing or already deleted.
     */
    override suspend fun deleteBatch(batchId: String) {
        val batch = db.batchDao().byId(batchId)?.takeIf { it.deleted == 0 } ?: return
        val now = nowMillis()
        val updated = batch.copy(deleted = 1, updatedAt = stampAfter(batch.updatedAt, now))
        // Under the movement log, the batch list stays empty and the metadata goes in the fifth
        // argument. The outbox payload is BatchMeta, not the full entity.
        if (movesOn(db)) {
            // Movement log on: only the batch's metadata is written and published.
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
     * Retires a product (soft-delete) along with all its batches.
     *
     * No-op when the product is missing or already deleted.
     */
    override suspend fun deleteProduct(productId: String) {
        val prod = db.productDao().byId(productId)?.takeIf { it.deleted == 0 } ?: return
        val now = nowMillis()
        // byProduct skips deleted batches, so batches already removed are not stamped again.
        val batches = db.batchDao().byProduct(productId).map {
            it.copy(deleted = 1, updatedAt = stampAfter(it.updatedAt, now))
        }
        val product = prod.copy(deleted = 1, updatedAt = stampAfter(prod.updatedAt, now))
        if (movesOn(db)) {
            // Movement log on: only the batches' metadata is written and published.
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
