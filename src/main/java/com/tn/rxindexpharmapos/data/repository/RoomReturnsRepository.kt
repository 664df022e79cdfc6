/*
 * Reads past sales, return history and write-off rows from the local Room database, and records a
 * new return in one local transaction. Sales are loaded by search text or date range, then
 * assemble joins their items with quantities already returned and scales each unit price by the
 * sale's discount. record turns a return draft into item rows, restock changes or new batches, an
 * optional due-ledger credit and outbox rows. It writes all of them together through returnTx and
 * then kicks the sync engine. The return PIN and its limits live as string rows in the meta table.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.dayStartMillis
import com.tn.rxindexpharmapos.core.util.localParts
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.LedgerEntryEntity
import com.tn.rxindexpharmapos.data.local.MetaEntity
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.SaleEntity
import com.tn.rxindexpharmapos.data.local.SaleReturnEntity
import com.tn.rxindexpharmapos.data.local.SaleReturnItemEntity
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDate
import com.tn.rxindexpharmapos.domain.bnDigits
import com.tn.rxindexpharmapos.domain.bnTime
import com.tn.rxindexpharmapos.domain.expLabel
import com.tn.rxindexpharmapos.domain.isExpired
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.DEFAULT_PIN
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.PosSecurity
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.RefundMethod
import com.tn.rxindexpharmapos.domain.model.RetCond
import com.tn.rxindexpharmapos.domain.model.ReturnRecord
import com.tn.rxindexpharmapos.domain.model.SaleRecLine
import com.tn.rxindexpharmapos.domain.model.SaleRecord
import com.tn.rxindexpharmapos.domain.model.WriteoffRow
import kotlinx.serialization.encodeToString
import kotlin.math.roundToLong

/**
 * ফেরতের reads ও [record] — restock, due-ledger ও outbox সহ offline-first write।
 */
class RoomReturnsRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : ReturnsRepository {

    /**
     * Milliseconds in one day, used to bucket timestamps into days back from today.
     */
    private val dayMs = 24 * 60 * 60 * 1000L
    /**
     * Left-pads with zeros to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private fun pad2(n: Int) = n.toString().padStart(2, '0')

    /** রাত ০০:০০ থেকে কত দিন আগের (আজ=0, গতকাল=1…)। */
    private fun daysAgoOf(createdAt: Long): Int =
        (((dayStartMillis(0) + dayMs - 1) - createdAt) / dayMs).toInt().coerceAtLeast(0)

    /** আজ/গতকাল/বাংলা-তারিখ। */
    private fun dateLabel(createdAt: Long): String =
        when (daysAgoOf(createdAt)) {
            // Any sale two or more days back is shown as a full Bengali date instead of a relative
            // label.
            0 -> tr("আজ", "Today"); 1 -> tr("গতকাল", "Yesterday"); else -> bnDate(createdAt)
        }

    /** বেচা → লাইন, আগে ফেরত-হওয়া qty ও ডিসকাউন্ট-অনুপাতে একক দাম সহ। */
    private suspend fun assemble(rows: List<SaleEntity>): List<SaleRecord> {
        // Returns early so the item and return DAOs are never called with an empty id list.
        if (rows.isEmpty()) return emptyList()
        // Loads the items of every sale in one query and groups them by saleId, so each sale picks
        // up its lines from the map.
        val items = db.saleItemDao().bySales(rows.map { it.id }).groupBy { it.saleId }
        // Maps each sale item to its total returned quantity; items never returned are missing and
        // default to 0 below.
        val retByItem = db.returnDao().returnedByItem().associate { it.saleItemId to it.qty }
        return rows.map { s ->
            // ডিসকাউন্ট বাদে পরিশোধিত অংশের অনুপাত
            val paidShare = if (s.subPaisa > 0L) {
                (s.subPaisa - s.discPaisa).coerceAtLeast(0L).toDouble() / s.subPaisa
            } else 1.0
            // With subtotal 10000 and discount 1000 paisa, paidShare is 0.9, so a 5000-paisa unit
            // price is shown as 45.0 taka.
            SaleRecord(
                id = s.id,
                no = s.invoiceNo,
                time = bnTime(s.createdAt),
                dateLabel = dateLabel(s.createdAt),
                daysAgo = daysAgoOf(s.createdAt),
                customerId = s.customerId,
                method = try {
                    // A method name not found in PayMethod falls back to CASH rather than failing
                    // the whole list.
                    PayMethod.valueOf(s.method)
                } catch (e: Throwable) {
                    PayMethod.CASH
                },
                lines = (items[s.id] ?: emptyList()).map { i ->
                    SaleRecLine(
                        saleItemId = i.id,
                        productId = i.productId,
                        name = i.name,
                        qty = i.qty,
                        unit = PosUnit.of(i.unit),
                        price = (i.unitPricePaisa * paidShare).roundToLong() / 100.0,
                        buyTkPc = i.buyPaisaPc / 100.0,
                        returned = retByItem[i.id] ?: 0,
                        batch = null,
                        pcsPerUnit = if (i.qty > 0 && i.pieces % i.qty == 0) {
                            // With 30 pieces over 3 units this gives 10 pieces per unit; 31
                            // pieces, or a zero quantity, gives 0 instead.
                            i.pieces / i.qty
                        } else {
                            0
                        },
                    )
                },
                total = s.totalPaisa / 100.0,
            )
        }
    }

    /**
     * A non-blank query takes precedence, so range is ignored whenever the user has typed
     * something.
     */
    override suspend fun sales(query: String, range: String): List<SaleRecord> {
        val q = query.trim()
        val rows: List<SaleEntity> = when {
            q.isNotEmpty() -> {
                // বাংলা অঙ্কও ASCII করে শুধু digit রেখে ইনভয়েস-নম্বর মেলানো
                val digits = asciiDigits(q).filter { it.isDigit() }
                // The trimmed text and its digits-only form are both passed, so the DAO can match
                // invoice numbers as well as other fields.
                db.saleDao().search(q, digits)
            }
            // Yesterday spans from the start of day 1 back up to the start of today.
            range == "yday" -> db.saleDao().between(dayStartMillis(1), dayStartMillis(0))
            // Week starts at dayStartMillis(6) and has no upper bound.
            range == "week" -> db.saleDao().between(dayStartMillis(6), Long.MAX_VALUE)
            else -> db.saleDao().between(dayStartMillis(0), Long.MAX_VALUE) // today
        }
        return assemble(rows)
    }

    /**
     * Looks up by exact invoice number and builds the records through the same assemble path.
     */
    override suspend fun salesByNo(no: String): List<SaleRecord> =
        assemble(db.saleDao().byInvoiceNo(no))

    /**
     * The return number comes from the shared nextNumber helper, given the device letter from meta
     * and every return number issued since today's start.
     */
    override suspend fun nextRetNo(now: Long): String = nextNumber(
        kind = "RET",
        now = now,
        letter = db.metaDao().get("pc_letter"),
        todays = db.returnDao().retNosSince(dayStartMillis(0)),
    )

    override suspend fun returnsOf(saleId: String): List<String> =
        db.returnDao().retNosForSale(saleId)

    /**
     * Keeps an invoice only while its returned quantity is below its sold quantity, so a fully
     * returned sale drops out.
     */
    override suspend fun returnableInvoices(): Set<String> =
        db.saleDao().soldVsReturned()
            .filter { it.ret < it.sold }
            .map { it.invoiceNo }
            .toSet()

    /**
     * Gives today's return count and refunded total, with paisa converted to taka.
     */
    override suspend fun todayReturns(): Pair<Int, Double> {
        val from = dayStartMillis(0)
        val cnt = db.returnDao().countSince(from)
        val amt = db.returnDao().amtSince(from)
        return cnt to (amt / 100.0)
    }

    /**
     * Write-off rows of kind EXPIRED are shelf removals and show the batch expiry as their
     * reference; other kinds show the stored ref.
     */
    override suspend fun writeoffs(): List<WriteoffRow> = db.returnDao().writeoffs().map { w ->
        val expired = w.kind == "EXPIRED"
        WriteoffRow(
            dateLabel = dateLabel(w.createdAt),
            name = w.name,
            batch = w.batchNo?.takeIf { it.isNotBlank() } ?: "—",
            qty = w.qty,
            unit = PosUnit.of(w.unit),
            reason = if (expired) {
                tr("মেয়াদ শেষ — শেলফ থেকে বাদ", "Expired — taken off the shelf")
            } else {
                tr("ফেরত — নষ্ট / মেয়াদ শেষ", "Return — damaged / expired")
            },
            ref = if (expired) {
                w.exp?.let {
                    // If expLabel throws on a badly formed expiry, runCatching yields null and the
                    // reference becomes "—".
                    runCatching { tr("মেয়াদ ${bn(expLabel(it))}", "Exp. ${bn(expLabel(it))}") }
                        .getOrNull()
                } ?: "—"
            } else {
                w.ref
            },
            value = tk(w.valuePaisa),
        )
    }

    /**
     * Fails with IllegalArgumentException on an empty cart before any id, number or row is
     * created.
     */
    override suspend fun record(draft: ReturnDraft): ReturnRecord {
        require(draft.lines.isNotEmpty()) { tr("ফেরত কার্ট খালি", "Return cart is empty") }
        val now = nowMillis()
        val returnId = Ulid.new()
        val parts = localParts(now)
        // The number is taken before anything is written, from returns already stored today.
        val retNo = nextRetNo(now)

        // রিফান্ড = Σ(দাম · qty), পয়সায়
        val amtPaisa = draft.lines.sumOf { paisa(it.price) * it.qty }

        // Each draft line becomes one item row; pieces is qty times unitPieces, for example 2
        // strips of 10 giving 20.
        val itemRows = draft.lines.map { l ->
            SaleReturnItemEntity(
                id = Ulid.new(),
                returnId = returnId,
                saleItemId = l.saleItemId,
                productId = l.productId,
                name = l.name,
                qty = l.qty,
                unit = l.unit.id,
                unitPricePaisa = paisa(l.price),
                pieces = l.qty * l.unitPieces,
                cond = l.cond.name,
                batchNo = l.batch,
                buyPaisaPc = paisa(l.buyTkPc),
            )
        }

        // RESELL লাইন: একই batch বা প্রথম মেয়াদ-না-পেরোনো batch-এ restock;
        // কোনোটা না থাকলে নতুন batch
        val freshBatches = mutableListOf<BatchEntity>()
        // Holds the batches that existing stock gets added to; lotWrites turns them into rows,
        // moves and outbox entries.
        val changes = mutableListOf<LotChange>()
        // Caches batches per product so several groups of the same product query the DAO only
        // once.
        val avail = HashMap<String, List<BatchEntity>>() // per-call batch-load cache
        draft.lines.filter { it.cond == RetCond.RESELL && it.productId != null }
            .groupBy { it.productId!! to it.batch }
            .forEach { (key, group) ->
                val (pid, batchNo) = key
                // Lines with the same product and batch are merged, so their pieces are restocked
                // as one change.
                val pieces = group.sumOf { it.qty * it.unitPieces }
                // The restock target is chosen from the batches that byProduct returns for this
                // product.
                val batches = avail.getOrPut(pid) { db.batchDao().byProduct(pid) }
                // The named batch wins; failing that, the first unexpired batch in DAO order;
                // failing both, a new batch is made.
                val target = batches.firstOrNull { batchNo != null && it.batchNo == batchNo }
                    ?: batches.firstOrNull { !isExpired(it.exp) }
                // An else branch follows, so the new batch is built only when no existing batch
                // fits.
                if (target != null) changes += LotChange(target, pieces, returnId)
                else {
                    // A new batch gets expiry "2099-12" and batch number "—" when the line had
                    // none, holding all the returned pieces.
                    freshBatches += BatchEntity(
                        id = Ulid.new(),
                        productId = pid,
                        batchNo = batchNo ?: "—",
                        exp = "2099-12",
                        qtyPc = pieces,
                        updatedAt = now,
                    )
                }
            }
        // The "RETURN" kind and returnId tie the resulting stock moves to this return; ids come
        // from Ulid.
        val lots = lotWrites(changes, "RETURN", movesOn(db), now) { Ulid.new() }
        // New batches and batches changed by lotWrites are saved together in the same transaction.
        val batchRows = freshBatches + lots.rows

        // DUE রিফান্ড: গ্রাহকের বাকি থেকে কাটা
        val customerId = draft.customerId
        var ledgerRow: LedgerEntryEntity? = null
        var dueBefore: Long? = null
        var dueAfter: Long? = null
        // The ledger is touched only for DUE refunds with a known customer; otherwise all three
        // values stay null.
        if (draft.method == RefundMethod.DUE && customerId != null) {
            val dueNow = db.ledgerEntryDao().dueOf(customerId)
            // Never cuts more than is owed: with due 30000 and refund 45000 paisa, cut is 30000
            // and dueAfter is 0; a zero or negative due gives cut 0.
            val cut = minOf(dueNow, amtPaisa).coerceAtLeast(0L)
            dueBefore = dueNow
            dueAfter = dueNow - cut
            if (cut > 0L) {
                // The note names up to two lines by the first word of each name, with
                // Bengali-digit qty and unit label.
                val names = draft.lines.take(2).joinToString(", ") {
                    "${it.name.substringBefore(' ')} ${bnDigits(it.qty)} ${it.unit.bnLabel}"
                }
                val saleNo = draft.sale?.let { " (${it.no})" } ?: ""
                ledgerRow = LedgerEntryEntity(
                    id = Ulid.new(), customerId = customerId, type = "RETURN",
                    amtPaisa = cut,
                    note = "ফেরত $names — $retNo$saleNo",
                    saleId = draft.sale?.id, updatedAt = now, createdAt = now,
                )
            }
        }

        // The header stores the due balance before and after, so a receipt can show the change
        // later.
        val retEntity = SaleReturnEntity(
            id = returnId,
            retNo = retNo,
            saleId = draft.sale?.id,
            customerId = customerId,
            method = draft.method.name,
            amtPaisa = amtPaisa,
            reason = draft.reason.orEmpty(),
            dueBeforePaisa = dueBefore,
            dueAfterPaisa = dueAfter,
            updatedAt = now,
            createdAt = now,
        )

        // Outbox rows follow a fixed order: new batches, lot changes, ledger, return header, then
        // return items.
        val outbox = buildList {
            freshBatches.forEach {
                add(OutboxEntity(0L, "batch", it.id, "upsert", appJson.encodeToString(it), now))
            }
            addAll(lots.outbox)
            ledgerRow?.let { add(OutboxEntity(0L, "ledger_entry", it.id, "upsert", appJson.encodeToString(it), now)) }
            add(OutboxEntity(0L, "sale_return", retEntity.id, "upsert", appJson.encodeToString(retEntity), now))
            itemRows.forEach { add(OutboxEntity(0L, "sale_return_item", it.id, "upsert", appJson.encodeToString(it), now)) }
        }
        // Sale return, items, batches, ledger, outbox and moves are all written in the one
        // returnTx call.
        db.posTxDao().returnTx(retEntity, itemRows, batchRows, ledgerRow, outbox, lots.moves)
        // Called after the write, so the sync engine sees the new outbox rows.
        engine.kick()

        return ReturnRecord(
            id = returnId,
            no = retNo,
            time = bnTime(now),
            date = bn(
                "${pad2(parts.day)}-${pad2(parts.month)}-${parts.year}"
            ),
            saleNo = draft.sale?.no,
            customerId = draft.customerId,
            method = draft.method,
            amt = amtPaisa / 100.0,
            reason = draft.reason,
            lines = draft.lines,
            dueBefore = dueBefore?.let(::tk),
            dueAfter = dueAfter?.let(::tk),
        )
    }

    /**
     * Missing or unparsable settings fall back to DEFAULT_PIN, a 7-day window and a threshold of
     * 500.
     */
    override suspend fun security(): PosSecurity {
        val m = db.metaDao()
        return PosSecurity(
            pin = m.get("sec_pin") ?: DEFAULT_PIN,
            windowDays = m.get("sec_window_days")?.toIntOrNull() ?: 7,
            pinThreshold = m.get("sec_pin_threshold")?.toIntOrNull() ?: 500,
        )
    }

    /**
     * Writes the three settings as three separate meta puts, each value stored as a string.
     */
    override suspend fun saveSecurity(sec: PosSecurity) {
        val m = db.metaDao()
        m.put(MetaEntity("sec_pin", sec.pin))
        m.put(MetaEntity("sec_window_days", sec.windowDays.toString()))
        m.put(MetaEntity("sec_pin_threshold", sec.pinThreshold.toString()))
    }
}
