/*
 * Tests the Room-backed repositories end to end, on a real database in a temporary home. They
 * share one SyncEngine, which is built on a real HTTP client and ApiGuard. Domain calls such as
 * recordSale, record, collectDue and receiveStock are checked against the batch quantities, ledger
 * dues, outbox rows and report figures they produce. Most tests start from the helper that seeds
 * one medicine with two batches of different expiry, so the batch-drawing order can be observed.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.AuthTokenStore
import com.tn.rxindexpharmapos.core.network.InMemoryTokenStorage
import com.tn.rxindexpharmapos.core.network.createHttpClient
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.DrugMasterEntity
import com.tn.rxindexpharmapos.data.local.MetaEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.createRxPosDatabase
import com.tn.rxindexpharmapos.data.remote.DrugDbApi
import com.tn.rxindexpharmapos.data.remote.SyncApi
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.AppLang
import com.tn.rxindexpharmapos.domain.Lang
import com.tn.rxindexpharmapos.domain.UserError
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.LedgerType
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.RefundMethod
import com.tn.rxindexpharmapos.domain.model.RetCond
import com.tn.rxindexpharmapos.domain.model.RetLine
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.SaleItem
import com.tn.rxindexpharmapos.domain.model.Shop
import java.nio.file.Files
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

/** The Room repositories wired as di/AppModule.kt wires them, on a database in a scratch home. */
class RepositoriesTest {
    private val home = System.getProperty("user.home")
    private lateinit var db: RxPosDatabase
    private lateinit var catalog: CatalogRepository
    private lateinit var sales: SalesRepository
    private lateinit var returns: ReturnsRepository
    private lateinit var customers: CustomerRepository
    private lateinit var shop: ShopRepository

    @BeforeTest fun open() {
        // Each test gets an empty database directory, and English is set as the app language. Both
        // are put back in close.
        System.setProperty("user.home", Files.createTempDirectory("rxpos").toString())
        AppLang.current = Lang.EN
        val guard = ApiGuard(AuthTokenStore(InMemoryTokenStorage()))
        // The client and the guard each get their own empty token store.
        val client = createHttpClient(AuthTokenStore(InMemoryTokenStorage()))
        db = createRxPosDatabase()
        // All five repositories share this engine and database.
        val engine = SyncEngine(SyncApi(client, guard), db, DrugDbSync(DrugDbApi(client, guard), db))
        catalog = RoomCatalogRepository(db, engine)
        sales = RoomSalesRepository(db, engine)
        returns = RoomReturnsRepository(db, engine)
        customers = RoomCustomerRepository(db, engine)
        shop = RoomShopRepository(db, engine)
    }

    @AfterTest fun close() {
        db.close()
        System.setProperty("user.home", home)
        AppLang.current = Lang.BN
    }

    /**
     * Returns the first seven characters of the ISO date, which are the year and month, shifted by
     * the given number of months. Batch expiries use this format.
     */
    private fun month(plus: Long) = LocalDate.now().plusMonths(plus).toString().take(7)

    /** A stocked medicine: Napa from the medicine list, 10 a strip, two batches. */
    private suspend fun napa(): String {
        db.drugMasterDao().upsertAll(listOf(DrugMasterEntity("d1", "Napa", "500mg", "Paracetamol", "Beximco", "Tablet", mrpPaisa = 120, rowVersion = 1)))
        val id = catalog.ensureProductFromDrug("d1").id
        // Two batches are received: 30 pieces labelled LATE expiring in a year at 80 paisa a
        // piece, and 20 pieces labelled SOON expiring in three months, for 50 in all.
        catalog.receiveStock(listOf(
            StockReceiptLine(id, 30, "LATE", month(12), buyPaisaPc = 80),
            StockReceiptLine(id, 20, "SOON", month(3)),
        ), "Acme Pharma", "CH-1")
        return id
    }

    /**
     * Describes one line of 3 strips covering 30 pieces, with the unit price set to total / 3.
     */
    private fun sale(method: PayMethod, total: Double, due: Int = 0, customer: Customer? = null) =
        Sale("", listOf(SaleItem("Napa 500mg", 3, "strip", total / 3, 30)), total, 0.0, total, method, "", dueAmt = due, customer = customer)

    /**
     * Each strip costs 12.0, holds 10 pieces and has a buy price of 0.8 a piece. For example, 3
     * strips give 30 pieces and 36.0.
     */
    private fun line(id: String, strips: Int) = SaleLine(id, "Napa 500mg", strips, "strip", 12.0, strips * 10, 0.8)

    @Test fun `a sale draws the soonest expiry first, numbers the invoice and puts the due in the ledger`() = runBlocking {
        val id = napa()
        // The pc_letter meta value appears in the invoice number, as "B01".
        db.metaDao().put(MetaEntity("pc_letter", "B"))
        val rahim = Customer("", "Rahim", "01712345678", 0, emptyList(), isNew = true)
        val done = sales.recordSale(sale(PayMethod.DUE, 36.0, due = 36, customer = rahim), listOf(line(id, 3)))
        assertTrue(Regex("INV-\\d{4}-B01").matches(done.no), done.no)
        // Thirty pieces are drawn from the sooner-expiring batch first: SOON goes from 20 to 0,
        // and the remaining 10 take LATE from 30 to 20.
        assertEquals(mapOf("SOON" to 0, "LATE" to 20), db.batchDao().byProduct(id).associate { it.batchNo to it.qtyPc })
        val c = customers.customers().single()
        assertEquals("Rahim" to 36, c.name to c.due)
        // The new customer gets an id when the sale is recorded, and the returned sale carries
        // that same id.
        assertEquals(c.id, done.customer!!.id)
        assertTrue(db.outboxDao().oldest(100).map { it.entity }.containsAll(listOf("customer", "sale", "sale_item", "batch", "ledger_entry")))
        assertEquals(36, sales.todaySeed().dueGiven)
    }

    @Test fun `selling more than the stock goes below zero on the last batch, or on a placeholder batch, or as moves when the server keeps them`() = runBlocking {
        val id = napa()
        sales.recordSale(sale(PayMethod.CASH, 72.0), listOf(line(id, 6)))
        // Sixty pieces empty SOON (20), then take LATE from 30 down to -10. The shortfall goes on
        // the last batch instead of being refused.
        assertEquals(mapOf("SOON" to 0, "LATE" to -10), db.batchDao().byProduct(id).associate { it.batchNo to it.qtyPc })
        val saline = catalog.addCustomProduct("Saline").id
        sales.recordSale(sale(PayMethod.CASH, 12.0), listOf(line(saline, 1)))
        // A product with no batches gets a placeholder batch "—", which goes to -10 for one strip.
        assertEquals(listOf("—" to -10), db.batchDao().byProduct(saline).map { it.batchNo to it.qtyPc })
        // A DUE sale with no customer is rejected.
        assertFailsWith<IllegalArgumentException> { sales.recordSale(sale(PayMethod.DUE, 12.0, due = 12), listOf(line(id, 1))) }

        db.metaDao().put(MetaEntity("stock_moves", "1"))
        // Older rows are dropped by count, so only the rows written by updateBatch remain to
        // check.
        val before = db.outboxDao().pending()
        catalog.updateBatch(db.batchDao().byProduct(id).first { it.batchNo == "LATE" }.id, 5, "LATE", month(12))
        // With stock_moves on, the quantity change is queued only as a stock_move, with no batch
        // row.
        assertEquals(listOf("stock_move"), db.outboxDao().oldest(500).drop(before).map { it.entity })
        assertEquals(5, db.batchDao().byProduct(id).first { it.batchNo == "LATE" }.qtyPc)
    }

    @Test fun `a return restocks resellable lines only and a due refund cuts the due, never below zero`() = runBlocking {
        val id = napa()
        // Karim starts with an opening due of 10.
        val cid = customers.addCustomer("Karim", "01812345678", 10)
        val sold = sales.recordSale(sale(PayMethod.CASH, 36.0), listOf(line(id, 3)))
        val rec = returns.salesByNo(sold.no).single()
        val saleLine = rec.lines.single()
        fun ret(cond: RetCond, qty: Int) = RetLine("k", rec.id, saleLine.saleItemId, id, saleLine.name, qty, PosUnit.STRIP, saleLine.price, saleLine.buyTkPc, cond, batch = "SOON")
        // Two returned strips at 12.0 give 24.0. Refunding them against a due of 10 takes the due
        // to 0, not to -14.
        val r1 = returns.record(ReturnDraft(rec, cid, RefundMethod.DUE, "Wrong medicine", listOf(ret(RetCond.RESELL, 2))))
        assertEquals(listOf(10, 0), listOf(r1.dueBefore, r1.dueAfter))
        assertEquals(24.0, r1.amt)
        assertEquals(0, customers.customers().single().due)
        val r2 = returns.record(ReturnDraft(rec, null, RefundMethod.CASH, null, listOf(ret(RetCond.DAMAGED, 1))))
        // The sale left SOON at 0. The two resellable strips add 20 pieces back, and the damaged
        // strip adds nothing.
        assertEquals(20, db.batchDao().byProduct(id).first { it.batchNo == "SOON" }.qtyPc)
        assertEquals(3, returns.salesByNo(sold.no).single().lines.single().returned)
        assertEquals(r2.no, returns.writeoffs().single().ref)
        // Two returns were made today, worth 24.0 + 12.0 = 36.0.
        assertEquals(2 to 36.0, returns.todayReturns())
        // All three strips are now returned, so the invoice is no longer offered for return.
        assertTrue(sold.no !in returns.returnableInvoices())
    }

    @Test fun `customers are added with an opening due, edited and paid`() = runBlocking {
        val id = customers.addCustomer("Karim", "01812345678", 500)
        // The same number written with the +880 prefix counts as a duplicate phone and is refused.
        // "12345" is refused as an invalid phone.
        assertFailsWith<UserError> { customers.addCustomer("Other", "+8801812345678", 0) }
        assertFailsWith<UserError> { customers.editCustomer(id, "Karim", "12345") }
        customers.editCustomer(id, "Karim Mia", "+8801912345678")
        customers.collectDue(id, 200, "Cash paid")
        val c = customers.customers().single()
        // The edited phone is stored in its local 0-prefixed form, and 500 − 200 leaves a due of
        // 300.
        assertEquals(listOf("Karim Mia", "01912345678", "300"), listOf(c.name, c.phone, c.due.toString()))
        // The opening due is recorded as a SALE entry, and the collection as a PAY entry.
        assertEquals(listOf(LedgerType.SALE, LedgerType.PAY), c.ledger.map { it.type })
        assertEquals(200, sales.todaySeed().dueGot)
    }

    @Test fun `stock is received, fixed, written off and deleted`() = runBlocking {
        val id = napa()
        val saline = catalog.addCustomProduct(" Saline ")
        // The name is trimmed and matched without regard to case, so the second add returns the
        // existing product.
        assertEquals(saline.id, catalog.addCustomProduct("saline").id)
        catalog.receiveStock(listOf(StockReceiptLine(saline.id, 5, "", null, sellPaisaPc = 9000)), "acme pharma", "CH-2")
        // The lower-case supplier name matches the one already saved, so the list keeps one entry
        // in its first spelling.
        assertEquals(listOf("Acme Pharma"), shop.suppliers())
        val meds = catalog.meds().associateBy { it.brand }
        assertEquals(50 to 0.8, meds.getValue("Napa").let { it.stock to it.buy })
        // A sell price of 9000 paisa a piece reads back as 90.0.
        assertEquals(90.0, meds.getValue("Saline").pc)
        assertEquals(listOf("Napa"), catalog.searchDrugs("nap").map { it.brand })

        catalog.updateProduct(id, 150, 90, 12)
        catalog.setLowLevel(id, 24)
        val napa = catalog.meds().first { it.id == id }
        // Prices are set in paisa and read back in taka: 150 gives 1.5 and 90 gives 0.9. The 12
        // sets stripPc and 24 sets the low-stock level.
        assertEquals(listOf(1.5, 0.9, 24.0, 12.0), listOf(napa.pc, napa.buy, napa.lowAt.toDouble(), napa.stripPc.toDouble()))

        val expired = BatchEntity("old", id, "OLD", month(-2), 7, 1)
        db.batchDao().upsert(expired)
        // The duplicate id is counted once. Seven pieces at the updated buy price of 0.9 give 6.3.
        val w = catalog.writeOffExpired(listOf("old", "old"))
        assertEquals(WriteoffSummary(1, 7, 6.3), w)
        // The batch is already written off, so a second call changes nothing.
        assertEquals(WriteoffSummary(0, 0, 0.0), catalog.writeOffExpired(listOf("old")))
        assertEquals("EXPIRED", db.returnDao().writeoffs().single().kind)

        catalog.deleteBatch(db.batchDao().byProduct(id).first().id)
        // Of the three batches, SOON, LATE and the written-off one, two remain.
        assertEquals(2, db.batchDao().byProduct(id).size)
        catalog.deleteProduct(id)
        assertEquals(listOf("Saline"), catalog.meds().map { it.brand })
        // Deleting the product also removes its batches.
        assertEquals(emptyList(), db.batchDao().byProduct(id))
    }

    @Test fun `reports add up today, the week, the month and the top sellers`() = runBlocking {
        val id = napa()
        sales.recordSale(sale(PayMethod.CASH, 36.0), listOf(line(id, 3)))
        sales.recordSale(sale(PayMethod.MFS, 12.0), listOf(line(id, 1)))
        val today = sales.todaySeed()
        // The sales bring in 36 + 12 = 48. Four strips are 40 pieces costing 0.8 each, which is
        // 32, so the profit is 48 − 32 = 16, over two transactions.
        assertEquals(listOf(48, 16, 2), listOf(today.total, today.profit, today.tx))
        // The week is the seven days before today.
        assertEquals(List(7) { 0 }, sales.week().map { it.total })
        assertEquals(48, sales.monthSoFar().total)
        assertEquals(0, sales.yesterdayUntilNow())
        // Both sales merge into one top-seller row of 4 strips and 48.
        assertEquals(listOf(Top10Item("Napa 500mg", 4, 48)), sales.top10())
    }

    @Test fun `the shop is saved and read back`() = runBlocking {
        // An unsaved shop reads back as all empty fields.
        assertEquals(Shop("", "", "", "", ""), shop.shop())
        shop.saveShop(Shop("Rx Corner", "Rahim", "Dhaka", "01712345678", "DL-1"))
        assertEquals(Shop("Rx Corner", "Rahim", "Dhaka", "01712345678", "DL-1"), shop.shop())
        // Saving the shop queues exactly one outbox row.
        assertEquals("shop", db.outboxDao().oldest(10).single().entity)
    }
}
