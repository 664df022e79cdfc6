package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.util.dayStartMillis
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.packPieces
import com.tn.rxindexpharmapos.domain.stripKnown
import kotlin.math.max

class RoomCatalogRepository(private val db: RxPosDatabase) : CatalogRepository {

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
                id = p.id, name = p.brand, strength = p.strength, generic = p.generic,
                maker = p.maker, form = p.form,
                costPrice = p.buyPaisa / 100.0, sellPrice = p.sellPaisa / 100.0,
                stockPc = stockPc, soldStrips = soldStrips, batches = batchList,
                drugId = p.drugId, mrp = mrp, stripPc = p.stripPc,
                stripKnown = known, approvedStrip = approved, packPc = packPc,
                negativeBatches = negatives,
                threshold = p.lowStockPc.coerceAtLeast(0),
                // Weekly demand: the larger of the last 7 days' sales and the 30-day rate scaled to a week.
                weeklySaleQty = max((sold[p.id] ?: 0).toDouble(), (soldMonth[p.id] ?: 0) * 7.0 / 30.0),
                boxSize = p.boxSize.coerceAtLeast(0))
        }
    }

}
