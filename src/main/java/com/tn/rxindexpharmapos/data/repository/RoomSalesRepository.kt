/*
 * Turns the local database into sales summaries and records new sales as a single write. The four
 * summary methods each pick a time window from dayStartMillis and nowMillis and query the sale,
 * sale-item, return and ledger DAOs for it. recordSale builds the sale, its item rows, an optional
 * new customer, batch stock changes and an optional due ledger entry. It also builds one outbox
 * row for each, then hands everything to saleTx and calls engine.kick afterwards.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.dayStartMillis
import com.tn.rxindexpharmapos.core.util.localParts
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.CustomerEntity
import com.tn.rxindexpharmapos.data.local.LedgerEntryEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.SaleEntity
import com.tn.rxindexpharmapos.data.local.SaleItemEntity
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDateY
import com.tn.rxindexpharmapos.domain.bnTime
import com.tn.rxindexpharmapos.domain.bnWeekday
import com.tn.rxindexpharmapos.domain.fefoDraw
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.TodayTotals
import com.tn.rxindexpharmapos.domain.model.WeekDay

class RoomSalesRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : SalesRepository {

    /**
     * Seven windows, oldest first, each running from one day start to the next; daysAgo = 1 ends
     * at today's start, so today is left out.
     */
    override suspend fun week(): List<WeekDay> =
        (7 downTo 1).map { daysAgo ->
            val from = dayStartMillis(daysAgo)
            val to = dayStartMillis(daysAgo - 1)
            val agg = db.saleDao().aggBetween(from, to)
            val margin = db.saleItemDao().marginBetween(from, to)
            WeekDay(
                day = bnWeekday(from),
                total = tk(agg.totalPaisa),
                profit = tk(margin - agg.discPaisa - db.returnDao().profitCutBetween(from, to)),
                tx = agg.tx,
            )
        }

    override suspend fun todaySeed(): TodayTotals {
        val from = dayStartMillis(0)
        // The open upper bound also takes in any row stamped later than now.
        val to = Long.MAX_VALUE
        val agg = db.saleDao().aggBetween(from, to)
        val margin = db.saleItemDao().marginBetween(from, to)
        return TodayTotals(
            total = tk(agg.totalPaisa),
            profit = tk(margin - agg.discPaisa - db.returnDao().profitCutBetween(from, to)),
            tx = agg.tx,
            dueGiven = tk(agg.duePaisa),
            dueGot = tk(db.ledgerEntryDao().paidBetween(from, to)),
            returns = tk(db.returnDao().amtSince(from)),
        )
    }

    override suspend fun monthSoFar(): WeekDay {
        val today = localParts(nowMillis()).day
        // On the 5th of the month, today - 1 = 4 days back, which is the start of the 1st.
        val from = dayStartMillis(today - 1)
        val to = Long.MAX_VALUE
        val agg = db.saleDao().aggBetween(from, to)
        val margin = db.saleItemDao().marginBetween(from, to)
        return WeekDay(
            day = bn(today),
            total = tk(agg.totalPaisa),
            profit = tk(margin - agg.discPaisa - db.returnDao().profitCutBetween(from, to)),
            tx = agg.tx,
        )
    }

    // Yesterday from its start up to the current time of day.
    override suspend fun yesterdayUntilNow(): Int {
        val from = dayStartMillis(1)
        // If it is now 14:30, the window is yesterday 00:00 to 14:30, for a like-for-like
        // comparison.
        val to = from + (nowMillis() - dayStartMillis(0))
        val agg = db.saleDao().aggBetween(from, to)
        return tk(agg.totalPaisa)
    }

    override suspend fun top10(): List<Top10Item> =
        db.saleItemDao().topSellers(dayStartMillis(6)).map {
            Top10Item(it.name, it.qty, tk(it.valuePaisa))
        }

    override suspend fun recordSale(receipt: Sale, lines: List<SaleLine>): Sale {
        val now = nowMillis()
        val saleId = Ulid.new()
        // The number comes from the "pc_letter" meta value and today's existing invoice numbers.
        val invoiceNo = nextNumber(
            "INV",
            now,
            db.metaDao().get("pc_letter"),
            db.saleDao().invoiceNosSince(dayStartMillis(0)),
        )
        val customerId: String?
        var customerRow: CustomerEntity? = null
        var customerForReceipt = receipt.customer
        // Only DUE sales keep a customer link; for other methods customerId is null and the
        // receipt's customer is returned unchanged.
        if (receipt.method == PayMethod.DUE) {
            val cust = requireNotNull(receipt.customer) { "DUE sale without a customer" }
            // A new customer gets a fresh id here, and the same id goes into the customer row, the
            // sale row and the ledger entry.
            customerId = if (cust.isNew) Ulid.new() else cust.id
            if (cust.isNew) {
                customerRow = CustomerEntity(customerId, cust.name, cust.phone, now)
                // The returned receipt carries the stored id with isNew cleared, so the caller
                // sees an existing customer.
                customerForReceipt = cust.copy(id = customerId, isNew = false)
            }
        } else {
            customerId = null
        }

        val saleRow = SaleEntity(
            id = saleId,
            invoiceNo = invoiceNo,
            subPaisa = paisa(receipt.sub),
            discPaisa = paisa(receipt.disc),
            totalPaisa = paisa(receipt.total),
            method = receipt.method.name,
            channel = receipt.channel,
            trx = receipt.trx,
            receivedPaisa = paisa(receipt.received),
            changePaisa = paisa(receipt.change),
            cashPartPaisa = receipt.cashPart.toLong() * 100,
            duePaisa = receipt.dueAmt.toLong() * 100,
            creditPaisa = paisa(receipt.credit),
            creditRef = receipt.creditRef,
            customerId = customerId,
            createdAt = now,
            updatedAt = now,
        )
        val itemRows = lines.map {
            SaleItemEntity(
                id = Ulid.new(),
                saleId = saleId,
                productId = it.productId,
                name = it.name,
                qty = it.qty,
                unit = it.unit,
                unitPricePaisa = paisa(it.unitPriceTk),
                pieces = it.pieces,
                buyPaisaPc = paisa(it.buyTkPc),
            )
        }

        // FEFO per product: nearest-expiry lots sell first; a shortfall becomes
        // a placeholder batch with a negative qty.
        val taken = mutableListOf<LotChange>()
        val shortages = mutableListOf<BatchEntity>()
        // Lines for the same product are drawn together, so their pieces are summed into one
        // request.
        lines.groupBy { it.productId }.forEach { (productId, productLines) ->
            val lots = db.batchDao().byProduct(productId)
            val draw = fefoDraw(
                lots.map { it.exp to it.qtyPc },
                productLines.sumOf { it.pieces },
            )
            // Each take pairs an index into lots with the pieces sold from that lot, stored as a
            // negative change tied to this sale.
            draw.takes.forEach { (i, sold) -> taken += LotChange(lots[i], -sold, saleId) }
            // If draw.short is 2, the placeholder batch holds -2 pieces.
            if (draw.short > 0) {
                shortages += BatchEntity(
                    id = Ulid.new(),
                    productId = productId,
                    batchNo = "—",
                    exp = "2099-12",
                    qtyPc = -draw.short,
                    updatedAt = now,
                )
            }
        }
        val movesOn = movesOn(db)
        val lotResult = lotWrites(taken, "SALE", movesOn, now) { Ulid.new() }
        // Shortage placeholders are written with the lot rows returned by lotWrites.
        val batchRows = shortages + lotResult.rows

        // The customerId check always passes on the DUE path; a zero or negative dueAmt writes no
        // ledger entry.
        val ledgerRow = if (receipt.method == PayMethod.DUE && receipt.dueAmt > 0 && customerId != null) {
            // The note takes the first word of the first two line names, so "Napa Extra" and
            // "Seclo 20" give "Napa, Seclo — " followed by the invoice number.
            val names = lines.take(2).joinToString(", ") { it.name.substringBefore(' ') }
            LedgerEntryEntity(
                id = Ulid.new(),
                customerId = customerId,
                type = "SALE",
                amtPaisa = receipt.dueAmt.toLong() * 100,
                note = "$names — $invoiceNo",
                saleId = saleId,
                createdAt = now,
                updatedAt = now,
            )
        } else {
            null
        }

        // Rows that others point to come earlier: the customer before the sale, and the sale
        // before its items and ledger entry.
        val outbox = buildList {
            customerRow?.let { add(outboxRow("customer", it.id, it, now)) }
            add(outboxRow("sale", saleId, saleRow, now))
            itemRows.forEach { add(outboxRow("sale_item", it.id, it, now)) }
            shortages.forEach { add(outboxRow("batch", it.id, it, now)) }
            addAll(lotResult.outbox)
            ledgerRow?.let { add(outboxRow("ledger_entry", it.id, it, now)) }
        }

        // All rows, outbox entries and lot moves go through one DAO call, so engine.kick only runs
        // after saleTx returns without throwing.
        db.posTxDao().saleTx(saleRow, itemRows, batchRows, customerRow, ledgerRow, outbox, lotResult.moves)
        engine.kick()

        // The receipt gets the invoice number, the resolved customer and the same instant used for
        // createdAt, formatted by bnTime and bnDateY.
        return receipt.copy(
            no = invoiceNo,
            customer = customerForReceipt,
            time = bnTime(now),
            date = bnDateY(now),
        )
    }
}
