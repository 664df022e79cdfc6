package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.PurchaseEntity
import com.tn.rxindexpharmapos.data.local.PurchaseItemEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.SupplierEntity
import com.tn.rxindexpharmapos.data.sync.SyncEngine

class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CatalogRepository {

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
        val pid = Ulid.new()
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
                expiryYymm = line.exp ?: "2099-12",
                qtyPc = line.pieces, createdAt = now,
            )
            // batches.last() is the batch appended just above for this line.
            items += PurchaseItemEntity(
                id = Ulid.new(), purchaseId = pid, productId = p.id,
                batchId = batches.last().id, qtyPc = line.pieces,
                buyPaisa = nBuyPc, sellPaisa = nSellPc,
            )
            // The total uses the line's effective buy price, e.g. 30 pieces at 250 paisa adds
            // 7500.
            total += line.pieces * nBuyPc
        }
        // Every line can be skipped for an unknown product id, so an all-unknown receipt writes
        // nothing, not even the supplier.
        if (items.isEmpty()) return
        val purchase = PurchaseEntity(
            id = pid, supplierId = (existing ?: party)?.id, invoiceNo = invoiceNo.trim(),
            totalPaisa = total, at = now, txnDate = now,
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
            party = party,
            products = products.values.toList(),
            outbox = outbox,
        )
        // Kicked only after the transaction commits, so the queued rows are already stored.
        engine.kick()
    }
}
