package com.tn.rxindexpharmapos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.tn.rxindexpharmapos.core.network.appJson

/**
 * Atomic write transactions for the local POS database.
 *
 * Each transaction writes its local rows and enqueues its [OutboxEntity] rows together,
 * and applies [StockMove] deltas to batch qty via additive SQL.
 */
@Dao
interface PosTxDao {

    // ── Inserts ──────────────────────────────────────────────────────────────────
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSale(row: SaleEntity)

    /**
     * IGNORE skips any row whose key already exists, so repeating a transaction with the same ids
     * neither duplicates nor fails.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSaleItems(rows: List<SaleItemEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertLedger(row: LedgerEntryEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertLedgers(rows: List<LedgerEntryEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertReturn(row: SaleReturnEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertReturnItems(rows: List<SaleReturnItemEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertWriteoffs(rows: List<StockWriteoffEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPurchase(row: PurchaseEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPurchaseItems(rows: List<PurchaseItemEntity>)

    // ── Upserts ──────────────────────────────────────────────────────────────────
    @Upsert suspend fun upsertCustomer(row: CustomerEntity)
    @Upsert suspend fun upsertCustomers(rows: List<CustomerEntity>)
    @Upsert suspend fun upsertProducts(rows: List<ProductEntity>)
    @Upsert suspend fun upsertBatches(rows: List<BatchEntity>)
    @Upsert suspend fun upsertSuppliers(rows: List<SupplierEntity>)
    @Upsert suspend fun upsertShop(row: ShopEntity)

    // ── Outbox ───────────────────────────────────────────────────────────────────
    @Insert
    suspend fun enqueueAll(rows: List<OutboxEntity>)

    // ── Additive stock ───────────────────────────────────────────────────────────
    @Query("UPDATE batch SET qty_pc = qty_pc + :delta WHERE id = :id")
    suspend fun addBatchQty(id: String, delta: Int)

    /**
     * Leaves qty_pc untouched, so stock adjustments made in the same transaction survive.
     */
    @Query("UPDATE batch SET batch_no = :batchNo, exp = :exp, deleted = :deleted, updated_at = :updatedAt WHERE id = :id")
    suspend fun setBatchMeta(id: String, batchNo: String, exp: String, deleted: Int, updatedAt: Long)

    /**
     * Applies a batch row received from the server.
     *
     * The server's `qty_pc` does not yet include stock moves still queued in the outbox,
     * so the deltas of every queued `stock_move` for this batch are added on top of it.
     * If the local row is newer than the received one, the local row's fields are kept;
     * otherwise the received row's fields are used.
     */
    @Transaction
    suspend fun applyServerBatch(row: BatchEntity) {
        // A server row's qty_pc leaves out moves still queued locally, so their deltas are added
        // back. Example: server qty 10 with queued moves of -3 and +5 for this batch gives 12.
        // Moves for other batches add 0. A payload that fails to decode throws and rolls back the
        // whole apply.
        val pending = pendingMovePayloads().sumOf { payload ->
            val move = appJson.decodeFromString(StockMove.serializer(), payload)
            if (move.batchId == row.id) move.deltaPc else 0
        }
        val local = batchRow(row.id)
        // A strictly newer local row keeps its own fields. On equal updatedAt the received row
        // wins.
        val fields = if (local != null && row.updatedAt < local.updatedAt) local else row
        // Quantity always comes from the server value plus pending deltas, even when the local
        // fields are kept.
        upsertBatches(listOf(fields.copy(qtyPc = row.qtyPc + pending)))
    }

    @Query("SELECT * FROM batch WHERE id = :id")
    suspend fun batchRow(id: String): BatchEntity?

    // Payloads of every queued stock_move in the outbox.
    @Query("SELECT payload FROM outbox WHERE entity = 'stock_move'")
    suspend fun pendingMovePayloads(): List<String>

    // ── Wipe every shop-scoped local table ───────────────────────────────────────
    // Children are deleted before their parents. Only the listed `meta` keys are removed;
    // all other meta rows are kept.
    @Query("DELETE FROM sale_return_item") suspend fun wipeReturnItems()
    @Query("DELETE FROM sale_return") suspend fun wipeReturns()
    @Query("DELETE FROM sale_item") suspend fun wipeSaleItems()
    @Query("DELETE FROM sale") suspend fun wipeSales()
    @Query("DELETE FROM ledger_entry") suspend fun wipeLedger()
    @Query("DELETE FROM stock_writeoff") suspend fun wipeWriteoffs()
    @Query("DELETE FROM purchase_item") suspend fun wipePurchaseItems()
    @Query("DELETE FROM purchase") suspend fun wipePurchases()
    @Query("DELETE FROM batch") suspend fun wipeBatches()
    @Query("DELETE FROM product") suspend fun wipeProducts()
    @Query("DELETE FROM customer") suspend fun wipeCustomers()
    @Query("DELETE FROM supplier") suspend fun wipeSuppliers()
    @Query("DELETE FROM suggestion") suspend fun wipeSuggestions()
    @Query("DELETE FROM shop") suspend fun wipeShop()
    @Query("DELETE FROM outbox") suspend fun wipeOutbox()
    @Query("DELETE FROM sync_state") suspend fun wipeCursors()

    /**
     * Removes only these keys. Other meta rows outlive a shop wipe.
     */
    @Query(
        "DELETE FROM meta WHERE `key` IN " +
            "('device_id','sec_pin','shop_id','pc_letter','carts')"
    )
    suspend fun wipeShopMeta()

    @Transaction
    suspend fun wipeShopData() {
        // Runs as one transaction, so a failure part-way leaves every table as it was.
        wipeReturnItems()
        wipeReturns()
        wipeSaleItems()
        wipeSales()
        wipeLedger()
        wipeWriteoffs()
        wipePurchaseItems()
        wipePurchases()
        wipeBatches()
        wipeProducts()
        wipeCustomers()
        wipeSuppliers()
        wipeSuggestions()
        wipeShop()
        // Clearing the outbox drops unsent writes. Cursors are cleared with it so the next sync
        // starts from the beginning.
        wipeOutbox()
        wipeCursors()
        wipeShopMeta()
    }

    /**
     * An existing row with the same key is kept unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun putMetaIfAbsent(row: MetaEntity)

    // ── Atomic transactions ──────────────────────────────────────────────────────

    /**
     * Atomic sale — one Room transaction.
     *  - [sale]/[items]: the bill.
     *  - [batches]: batch rows to upsert.
     *  - [customer]: customer row to upsert, or null.
     *  - [ledger]: ledger entry to insert, or null.
     *  - [outbox]: rows to enqueue.
     *  - [moves]: stock moves, applied additively to local batch qty.
     */
    @Transaction
    suspend fun saleTx(
        sale: SaleEntity,
        items: List<SaleItemEntity>,
        batches: List<BatchEntity>,
        customer: CustomerEntity?,
        ledger: LedgerEntryEntity?,
        outbox: List<OutboxEntity>,
        moves: List<StockMove>,
    ) {
        // The customer is written before the sale and ledger rows that may refer to it.
        customer?.let { upsertCustomer(it) }
        insertSale(sale)
        insertSaleItems(items)
        upsertBatches(batches)
        // Deltas run after upsertBatches, because the upsert writes qty_pc outright and would
        // overwrite any delta applied before it. A move whose batchId matches no row changes
        // nothing.
        moves.forEach { addBatchQty(it.batchId, it.deltaPc) }
        ledger?.let { insertLedger(it) }
        // Uses the default ABORT strategy, so a duplicate outbox key throws and rolls back every
        // write above it.
        enqueueAll(outbox)
    }

    @Transaction
    suspend fun purchaseTx(
        purchase: PurchaseEntity,
        items: List<PurchaseItemEntity>,
        batches: List<BatchEntity>,
        supplier: SupplierEntity?,
        products: List<ProductEntity>,
        outbox: List<OutboxEntity>,
    ) {
        // The supplier and products are written before the purchase, batches and items that may
        // refer to them.
        supplier?.let { upsertSuppliers(listOf(it)) }
        upsertProducts(products)
        insertPurchase(purchase)
        upsertBatches(batches)
        insertPurchaseItems(items)
        enqueueAll(outbox)
    }

    // Inserts a ledger entry and enqueues its outbox rows in one transaction.
    @Transaction
    suspend fun collectDueTx(
        ledger: LedgerEntryEntity,
        outbox: List<OutboxEntity>,
    ) {
        // The entry and its outbox rows commit together, so neither exists without the other.
        insertLedger(ledger)
        enqueueAll(outbox)
    }

    /**
     * Atomic customer write — customer row + optional opening ledger entry + outbox rows.
     */
    @Transaction
    suspend fun customerTx(
        customer: CustomerEntity,
        opening: LedgerEntryEntity?,
        outbox: List<OutboxEntity>,
    ) {
        upsertCustomer(customer)
        opening?.let { insertLedger(it) }
        enqueueAll(outbox)
    }

    @Transaction
    suspend fun returnTx(
        ret: SaleReturnEntity,
        items: List<SaleReturnItemEntity>,
        batches: List<BatchEntity>,
        ledger: LedgerEntryEntity?,
        outbox: List<OutboxEntity>,
        moves: List<StockMove>,
    ) {
        insertReturn(ret)
        insertReturnItems(items)
        upsertBatches(batches)
        moves.forEach { addBatchQty(it.batchId, it.deltaPc) } // additive restock
        ledger?.let { insertLedger(it) }
        enqueueAll(outbox)
    }

    @Transaction
    suspend fun writeoffTx(
        writeoffs: List<StockWriteoffEntity>,
        batches: List<BatchEntity>,
        outbox: List<OutboxEntity>,
        moves: List<StockMove>,
    ) {
        upsertBatches(batches)
        // Deltas follow the upsert for the same reason as in saleTx.
        moves.forEach { addBatchQty(it.batchId, it.deltaPc) }
        insertWriteoffs(writeoffs)
        enqueueAll(outbox)
    }

    @Transaction
    suspend fun shopTx(shop: ShopEntity, outbox: List<OutboxEntity>) {
        upsertShop(shop)
        enqueueAll(outbox)
    }

    /** Optional stock moves are applied additively to local batch qty. */
    @Transaction
    suspend fun stockFixTx(
        products: List<ProductEntity>,
        batches: List<BatchEntity>,
        outbox: List<OutboxEntity>,
        moves: List<StockMove> = emptyList(),
        /**
         * Per-batch batch_no, exp, deleted and updated_at values written after the batch
         * upsert, in the same transaction.
         */
        metas: List<BatchMeta> = emptyList(),
    ) {
        upsertProducts(products)
        upsertBatches(batches)
        // Same ordering rule as saleTx: the upsert first, then the additive deltas.
        moves.forEach { addBatchQty(it.batchId, it.deltaPc) }
        // Runs after the upsert and the moves, so these four columns override whatever the
        // upserted rows carried. qty_pc is left as the moves made it.
        metas.forEach { setBatchMeta(it.id, it.batchNo, it.exp, it.deleted, it.updatedAt) }
        enqueueAll(outbox)
    }

    @Transaction
    suspend fun productTx(product: ProductEntity, outbox: List<OutboxEntity>) {
        upsertProducts(listOf(product))
        enqueueAll(outbox)
    }
}
