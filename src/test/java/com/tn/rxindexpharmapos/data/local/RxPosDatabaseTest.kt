/*
 * Exercises the Room database on disk: the transactional DAO writes for sales, returns and due
 * collection, the outbox queue, the merging of server batches with stock moves not yet pushed, the
 * meta and sync-state tables, and the migration from a version-1 file. Every test opens a fresh
 * database under a temporary home directory. Several tests close the database and reopen it to
 * prove that the rows persist.
 */
package com.tn.rxindexpharmapos.data.local

import com.tn.rxindexpharmapos.core.io.appDataDir
import com.tn.rxindexpharmapos.core.network.appJson
import java.io.File
import java.nio.file.Files
import java.sql.DriverManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class RxPosDatabaseTest {
    private val home = System.getProperty("user.home")

    /**
     * Each test points user.home at a new temporary directory and restores it afterwards. The
     * tests rely on this, for example the single() sale in the migration test, because every
     * database must start empty.
     */
    @BeforeTest fun scratchHome() { System.setProperty("user.home", Files.createTempDirectory("rxpos").toString()) }
    @AfterTest fun restoreHome() { System.setProperty("user.home", home) }

    private val now = 1_750_000_000_000L
    /**
     * The sale totals 2000 paisa. A positive due turns it into a "DUE" sale tied to customer c1;
     * otherwise it is a cash sale with no customer.
     */
    private fun sale(id: String, due: Long = 0) = SaleEntity(id, "INV-$id", 2000, 0, 2000, if (due > 0) "DUE" else "CASH",
        duePaisa = due, customerId = if (due > 0) "c1" else null, createdAt = now, updatedAt = now)
    /**
     * Describes a line of 2 strips at 1000 each, covering 20 pieces. The top-seller row later
     * reads 2 and 2000 from it.
     */
    private fun item(id: String, sale: String) = SaleItemEntity(id, sale, "p1", "Napa 500mg", 2, "strip", 1000, 20, 40)
    private fun outbox(entity: String, id: String, payload: String = "{}") = OutboxEntity(entity = entity, entityId = id, op = "upsert", payload = payload, createdAt = now)

    @Test fun `a sale, a return and the ledger are written in one go and survive a restart`() = runBlocking {
        var db = createRxPosDatabase()
        val tx = db.posTxDao()
        tx.upsertProducts(listOf(ProductEntity("p1", brand = "Napa", sellPaisa = 100, buyPaisa = 40, updatedAt = now)))
        // Batch b1 starts with 50 pieces.
        tx.upsertBatches(listOf(BatchEntity("b1", "p1", "L1", "2030-01", 50, now)))
        val move = StockMove("m1", "b1", -20, "SALE", "s1", now)
        // The stock move is passed both as a row to apply and as a serialized outbox payload.
        // Applying it takes b1 from 50 to 30, and that 30 is the value read back after the
        // restart.
        tx.saleTx(sale("s1", due = 500), listOf(item("i1", "s1")), emptyList(), CustomerEntity("c1", "Rahim", "01712345678", now),
            LedgerEntryEntity("l1", "c1", "SALE", 500, saleId = "s1", createdAt = now, updatedAt = now),
            listOf(outbox("sale", "s1"), outbox("stock_move", "m1", appJson.encodeToString(StockMove.serializer(), move))), listOf(move))
        // The same sale again is ignored, not doubled.
        tx.saleTx(sale("s1", due = 500), listOf(item("i1", "s1")), emptyList(), null, null, emptyList(), emptyList())
        // The returned line is DAMAGED and the call applies no stock moves, so b1 stays at 30. The
        // ledger gains a RETURN of 300 against c1.
        tx.returnTx(SaleReturnEntity("r1", "RET-1", "s1", "c1", "DUE", 1000, createdAt = now, updatedAt = now),
            listOf(SaleReturnItemEntity("ri1", "r1", "i1", "p1", "Napa 500mg", 1, "strip", 1000, 10, "DAMAGED", "L1", 40)),
            emptyList(), LedgerEntryEntity("l2", "c1", "RETURN", 300, createdAt = now, updatedAt = now), listOf(outbox("sale_return", "r1")), emptyList())
        tx.collectDueTx(LedgerEntryEntity("l3", "c1", "PAY", 100, createdAt = now, updatedAt = now), listOf(outbox("ledger_entry", "l3")))
        // Closing and reopening proves that all writes reached the file.
        db.close()

        db = createRxPosDatabase()
        assertEquals(File(appDataDir(), "rxpos.db").exists(), true)
        assertEquals(listOf("INV-s1"), db.saleDao().since(0).map { it.invoiceNo })
        assertEquals(30, db.batchDao().byId("b1")!!.qtyPc)
        // The due works out as the SALE 500 minus the RETURN 300 minus the PAY 100, which is 100.
        assertEquals(100L, db.ledgerEntryDao().dueOf("c1"))
        // Only the PAY entry of 100 counts as paid in the window. The RETURN of 300, made at the
        // same moment, is not counted.
        assertEquals(100L, db.ledgerEntryDao().paidBetween(now, now + 1))
        assertEquals(listOf(TopSellerRow("Napa 500mg", 2, 2000)), db.saleItemDao().topSellers(0))
        assertEquals(listOf(ReturnedRow("i1", 1)), db.returnDao().returnedByItem())
        assertEquals(listOf("DAMAGED"), db.returnDao().writeoffs().map { it.kind })
        assertEquals(listOf("Rahim"), db.customerDao().observeAll().first().map { it.name })
        db.close()
    }

    @Test fun `the outbox hands out rows oldest first, counts failures and forgets what was sent`() = runBlocking {
        val db = createRxPosDatabase()
        val dao = db.outboxDao()
        listOf("a", "b", "c").forEach { dao.enqueue(outbox("customer", it)) }
        // seq is an autoincrement key, so the oldest rows come first.
        val rows = dao.oldest(2)
        assertEquals(listOf("a", "b"), rows.map { it.entityId })
        dao.markFailed(rows.map { it.seq }, "offline")
        dao.delete(listOf(rows[0].seq))
        // a was deleted after failing. b keeps one failed attempt with its error, and c was never
        // tried.
        assertEquals(listOf(1 to "offline", 0 to null), dao.oldest(10).map { it.attempts to it.lastError })
        assertEquals(2, dao.pending())
        db.close()
    }

    /**
     * The server reports 10 pieces for b1, but a -3 move still waits in the outbox. The stored
     * quantity becomes 10 − 3 = 7, so the unpushed sale is not lost.
     */
    @Test fun `a server batch keeps the moves not yet pushed`() = runBlocking {
        val db = createRxPosDatabase()
        val move = StockMove("m1", "b1", -3, "SALE", null, now)
        db.outboxDao().enqueue(outbox("stock_move", "m1", appJson.encodeToString(StockMove.serializer(), move)))
        db.posTxDao().applyServerBatch(BatchEntity("b1", "p1", "L1", "2030-01", 10, now))
        assertEquals(7, db.batchDao().byId("b1")!!.qtyPc)
        db.close()
    }

    @Test fun `meta keeps one value a key, and the device id is made once`() = runBlocking {
        val db = createRxPosDatabase()
        val meta = db.metaDao()
        meta.put(MetaEntity("printer", "A"))
        // putIfAbsent leaves the existing "A" in place.
        meta.putIfAbsent(MetaEntity("printer", "B"))
        assertEquals("A", meta.get("printer"))
        meta.delete("printer")
        assertNull(meta.get("printer"))
        // The device id is created on the first call and then read back, so two calls agree.
        assertEquals(db.deviceId(), db.deviceId())
        db.syncStateDao().put(SyncStateEntity("sale", "42"))
        assertEquals("42", db.syncStateDao().cursor("sale"))
        db.close()
    }

    @Test fun `a version 1 file opens through the migrations with its rows`() = runBlocking {
        DriverManager.getConnection("jdbc:sqlite:" + File(appDataDir(), "rxpos.db").path).use { c ->
            c.createStatement().use { st -> V1.forEach { st.execute(it) } }
        }
        val db = createRxPosDatabase()
        val p = db.productDao().byId("p1")!!
        // Columns added by the migrations get defaults on the existing product row: 10 for
        // stripPc, and 0 for stripSet and boxSize.
        assertEquals(listOf(10, 0, 0), listOf(p.stripPc, p.stripSet, p.boxSize))
        assertEquals(0L, db.saleDao().since(0).single().creditPaisa)
        db.close()
    }

    private companion object {
        val V1 = listOf(
            "CREATE TABLE `drug_master` (`id` TEXT NOT NULL, `brand` TEXT NOT NULL, `strength` TEXT NOT NULL, `generic` TEXT NOT NULL, `maker` TEXT NOT NULL, `form` TEXT NOT NULL, `pack_size` TEXT NOT NULL, `mrp_paisa` INTEGER, `pcs_per_strip` INTEGER, `strips_per_box` INTEGER, `popularity` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_drug_master_brand` ON `drug_master` (`brand`)",
            "CREATE INDEX `index_drug_master_generic` ON `drug_master` (`generic`)",
            "CREATE TABLE `product` (`id` TEXT NOT NULL, `drug_id` TEXT, `brand` TEXT NOT NULL, `strength` TEXT NOT NULL, `generic` TEXT NOT NULL, `maker` TEXT NOT NULL, `form` TEXT NOT NULL, `sell_paisa` INTEGER NOT NULL, `buy_paisa` INTEGER NOT NULL, `low_stock_pc` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_product_brand` ON `product` (`brand`)",
            "CREATE TABLE `batch` (`id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `batch_no` TEXT NOT NULL, `exp` TEXT NOT NULL, `qty_pc` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_batch_product_id` ON `batch` (`product_id`)",
            "CREATE INDEX `index_batch_exp` ON `batch` (`exp`)",
            "CREATE TABLE `customer` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `ledger_entry` (`id` TEXT NOT NULL, `customer_id` TEXT NOT NULL, `type` TEXT NOT NULL, `amt_paisa` INTEGER NOT NULL, `note` TEXT NOT NULL, `sale_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_ledger_entry_customer_id_created_at` ON `ledger_entry` (`customer_id`, `created_at`)",
            "CREATE TABLE `sale` (`id` TEXT NOT NULL, `invoice_no` TEXT NOT NULL, `sub_paisa` INTEGER NOT NULL, `disc_paisa` INTEGER NOT NULL, `total_paisa` INTEGER NOT NULL, `method` TEXT NOT NULL, `channel` TEXT, `trx` TEXT, `received_paisa` INTEGER NOT NULL, `change_paisa` INTEGER NOT NULL, `cash_part_paisa` INTEGER NOT NULL, `due_paisa` INTEGER NOT NULL, `customer_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_sale_created_at` ON `sale` (`created_at`)",
            "CREATE TABLE `sale_item` (`id` TEXT NOT NULL, `sale_id` TEXT NOT NULL, `product_id` TEXT, `name` TEXT NOT NULL, `qty` INTEGER NOT NULL, `unit` TEXT NOT NULL, `unit_price_paisa` INTEGER NOT NULL, `pieces` INTEGER NOT NULL, `buy_paisa_pc` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_sale_item_sale_id` ON `sale_item` (`sale_id`)",
            "CREATE INDEX `index_sale_item_product_id` ON `sale_item` (`product_id`)",
            "CREATE TABLE `supplier` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `purchase` (`id` TEXT NOT NULL, `supplier_id` TEXT, `invoice_no` TEXT NOT NULL, `total_paisa` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `purchase_item` (`id` TEXT NOT NULL, `purchase_id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `batch_id` TEXT NOT NULL, `qty_pc` INTEGER NOT NULL, `buy_paisa_pc` INTEGER NOT NULL, `sell_paisa_pc` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_purchase_item_purchase_id` ON `purchase_item` (`purchase_id`)",
            "CREATE TABLE `shop` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `owner` TEXT NOT NULL, `address` TEXT NOT NULL, `phone` TEXT NOT NULL, `license` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `suggestion` (`id` TEXT NOT NULL, `brand_name` TEXT NOT NULL, `generic_name` TEXT NOT NULL, `strength` TEXT NOT NULL, `form` TEXT NOT NULL, `maker` TEXT NOT NULL, `note` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `outbox` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entity` TEXT NOT NULL, `entity_id` TEXT NOT NULL, `op` TEXT NOT NULL, `payload` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `last_error` TEXT)",
            "CREATE TABLE `sync_state` (`entity` TEXT NOT NULL, `last_cursor` TEXT NOT NULL, PRIMARY KEY(`entity`))",
            "CREATE TABLE `meta` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))",
            "INSERT INTO product VALUES ('p1', NULL, 'Napa', '500mg', 'Paracetamol', 'Beximco', 'Tablet', 120, 90, 0, 1, 0)",
            "INSERT INTO sale VALUES ('s1', 'INV-1', 1000, 0, 1000, 'CASH', NULL, NULL, 1000, 0, 0, 0, NULL, 1, 1, 0)",
            "PRAGMA user_version = 1",
        )
    }
}
