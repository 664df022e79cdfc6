/*
 * Implements PosTxDao over a RoomDatabase, turning each call into SQL run on a connection borrowed
 * from __db. Single-table inserts and upserts go through adapter objects built once in init. Each
 * adapter pairs a fixed INSERT or UPDATE statement with a bind step that maps entity fields to
 * numbered parameters. Multi-table operations such as saleTx or purchaseTx wrap the interface's
 * default bodies in performInTransactionSuspending, so all writes made inside a body commit or
 * roll back together. The remaining methods prepare their own SQL, bind arguments by position,
 * step the statement and close it in a finally block.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PosTxDao_Impl(
  __db: RoomDatabase,
) : PosTxDao {
  /**
   * Shared by every method. Each call borrows a connection from it through performSuspending or
   * performInTransactionSuspending and never keeps that connection after the call.
   */
  private val __db: RoomDatabase

  /**
   * An insert adapter holds one fixed INSERT statement. Given a single entity it writes one row.
   * Given a list it binds and steps the same statement once per element, in list order.
   */
  private val __insertAdapterOfSaleEntity: EntityInsertAdapter<SaleEntity>

  private val __insertAdapterOfSaleItemEntity: EntityInsertAdapter<SaleItemEntity>

  private val __insertAdapterOfLedgerEntryEntity: EntityInsertAdapter<LedgerEntryEntity>

  private val __insertAdapterOfSaleReturnEntity: EntityInsertAdapter<SaleReturnEntity>

  private val __insertAdapterOfSaleReturnItemEntity: EntityInsertAdapter<SaleReturnItemEntity>

  private val __insertAdapterOfStockWriteoffEntity: EntityInsertAdapter<StockWriteoffEntity>

  private val __insertAdapterOfPurchaseEntity: EntityInsertAdapter<PurchaseEntity>

  private val __insertAdapterOfPurchaseItemEntity: EntityInsertAdapter<PurchaseItemEntity>

  private val __insertAdapterOfOutboxEntity: EntityInsertAdapter<OutboxEntity>

  private val __insertAdapterOfMetaEntity: EntityInsertAdapter<MetaEntity>

  /**
   * An upsert adapter first tries its insert adapter. If that insert fails on a primary key or
   * unique conflict, it runs the update adapter for the same entity, so a row already present is
   * overwritten rather than rejected.
   */
  private val __upsertAdapterOfCustomerEntity: EntityUpsertAdapter<CustomerEntity>

  private val __upsertAdapterOfProductEntity: EntityUpsertAdapter<ProductEntity>

  private val __upsertAdapterOfBatchEntity: EntityUpsertAdapter<BatchEntity>

  private val __upsertAdapterOfSupplierEntity: EntityUpsertAdapter<SupplierEntity>

  private val __upsertAdapterOfShopEntity: EntityUpsertAdapter<ShopEntity>

  /**
   * The adapters are created once here and reused by every call. They carry no per-call data, so
   * one instance serves any number of inserts.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSaleEntity = SaleDaoImplInsertAdapter()
    this.__insertAdapterOfSaleItemEntity = SaleItemDaoImplInsertAdapter()
    this.__insertAdapterOfLedgerEntryEntity = LedgerEntryDaoImplInsertAdapter()
    this.__insertAdapterOfSaleReturnEntity = ReturnDaoImplInsertAdapter()
    this.__insertAdapterOfSaleReturnItemEntity = ReturnDaoImplItemInsertAdapter()
    this.__insertAdapterOfStockWriteoffEntity = StockWriteoffDaoImplInsertAdapter()
    this.__insertAdapterOfPurchaseEntity = PurchaseDaoImplInsertAdapter()
    this.__insertAdapterOfPurchaseItemEntity = PurchaseItemDaoImplInsertAdapter()
    this.__insertAdapterOfOutboxEntity = OutboxDaoImplInsertAdapter()
    // INSERT OR IGNORE turns a row whose key already exists into a no-op. Calling putMetaIfAbsent
    // with key k after k is stored leaves the old value untouched and raises no error.
    this.__insertAdapterOfMetaEntity = object : EntityInsertAdapter<MetaEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `meta` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MetaEntity) {
        // Parameters 1 and 2 follow the column list order `key`, `value` in the query above.
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
      }
    }
    this.__upsertAdapterOfCustomerEntity = EntityUpsertAdapter<CustomerEntity>(CustomerDaoImplInsertAdapter(), CustomerDaoImplUpdateAdapter())
    this.__upsertAdapterOfProductEntity = EntityUpsertAdapter<ProductEntity>(ProductDaoImplInsertAdapter(), ProductDaoImplUpdateAdapter())
    this.__upsertAdapterOfBatchEntity = EntityUpsertAdapter<BatchEntity>(BatchDaoImplInsertAdapter(), BatchDaoImplUpdateAdapter())
    this.__upsertAdapterOfSupplierEntity = EntityUpsertAdapter<SupplierEntity>(SupplierDaoImplInsertAdapter(), SupplierDaoImplUpdateAdapter())
    this.__upsertAdapterOfShopEntity = EntityUpsertAdapter<ShopEntity>(ShopDaoImplInsertAdapter(), ShopDaoImplUpdateAdapter())
  }

  /**
   * The flags ask for a writable connection (isReadOnly false) and wrap the write in its own
   * transaction (inTransaction true). Every write method in this class passes the same pair.
   */
  public override suspend fun insertSale(row: SaleEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSaleEntity.insert(_connection, row)
  }

  /**
   * The whole list is inserted inside one transaction, so a failure on any element also undoes the
   * rows already inserted by this call. An empty list writes nothing.
   */
  public override suspend fun insertSaleItems(rows: List<SaleItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleItemEntity.insert(_connection, rows)
  }

  public override suspend fun insertLedger(row: LedgerEntryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLedgerEntryEntity.insert(_connection, row)
  }

  public override suspend fun insertReturn(row: SaleReturnEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleReturnEntity.insert(_connection, row)
  }

  public override suspend fun insertReturnItems(rows: List<SaleReturnItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleReturnItemEntity.insert(_connection, rows)
  }

  public override suspend fun insertLedgers(rows: List<LedgerEntryEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLedgerEntryEntity.insert(_connection, rows)
  }

  /**
   * Like the other list inserts, this either stores every write-off in the list or, if one fails,
   * none of them.
   */
  public override suspend fun insertWriteoffs(rows: List<StockWriteoffEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockWriteoffEntity.insert(_connection, rows)
  }

  public override suspend fun insertPurchase(row: PurchaseEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseEntity.insert(_connection, row)
  }

  public override suspend fun insertPurchaseItems(rows: List<PurchaseItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseItemEntity.insert(_connection, rows)
  }

  /**
   * Outbox rows with seq 0 each get stored without an explicit seq. A row whose seq is already
   * taken throws.
   */
  public override suspend fun enqueueAll(rows: List<OutboxEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfOutboxEntity.insert(_connection, rows)
  }

  public override suspend fun putMetaIfAbsent(row: MetaEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMetaEntity.insert(_connection, row)
  }

  // The transactional methods run the interface's default implementation inside one transaction.
  public override suspend fun wipeShopData(): Unit = performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.wipeShopData()
  }

  /**
   * An exception thrown from the default body rolls back every write it has made up to that point.
   * Callers therefore never see a partly applied server batch.
   */
  public override suspend fun applyServerBatch(row: BatchEntity): Unit =
      performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.applyServerBatch(row)
  }

  public override suspend fun saleTx(
    sale: SaleEntity,
    items: List<SaleItemEntity>,
    batches: List<BatchEntity>,
    customer: CustomerEntity?,
    ledger: LedgerEntryEntity?,
    outbox: List<OutboxEntity>,
    moves: List<StockMove>,
  ): Unit = performInTransactionSuspending(__db) {
    // A throw anywhere in the default body rolls back the items, batches, customer, ledger,
    // outbox and move writes of this call together.
    super@PosTxDao_Impl.saleTx(sale, items, batches, customer, ledger, outbox, moves)
  }

  public override suspend fun purchaseTx(
    purchase: PurchaseEntity,
    items: List<PurchaseItemEntity>,
    batches: List<BatchEntity>,
    supplier: SupplierEntity?,
    products: List<ProductEntity>,
    outbox: List<OutboxEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    // Purchase, items, batches, supplier, products and outbox rows commit together or not at all.
    super@PosTxDao_Impl.purchaseTx(purchase, items, batches, supplier, products, outbox)
  }

  /**
   * Whatever the default body writes for this ledger entry and outbox list commits only if the
   * whole body returns normally.
   */
  public override suspend fun collectDueTx(ledger: LedgerEntryEntity, outbox: List<OutboxEntity>):
      Unit = performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.collectDueTx(ledger, outbox)
  }

  /**
   * Both the nullable opening entry and the customer row are handled inside one transaction. A
   * failure while writing the outbox rows also discards the customer write.
   */
  public override suspend fun customerTx(
    customer: CustomerEntity,
    opening: LedgerEntryEntity?,
    outbox: List<OutboxEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.customerTx(customer, opening, outbox)
  }

  public override suspend fun returnTx(
    ret: SaleReturnEntity,
    items: List<SaleReturnItemEntity>,
    batches: List<BatchEntity>,
    ledger: LedgerEntryEntity?,
    outbox: List<OutboxEntity>,
    moves: List<StockMove>,
  ): Unit = performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.returnTx(ret, items, batches, ledger, outbox, moves)
  }

  public override suspend fun writeoffTx(
    writeoffs: List<StockWriteoffEntity>,
    batches: List<BatchEntity>,
    outbox: List<OutboxEntity>,
    moves: List<StockMove>,
  ): Unit = performInTransactionSuspending(__db) {
    // Write-offs, batch changes and outbox rows commit together.
    super@PosTxDao_Impl.writeoffTx(writeoffs, batches, outbox, moves)
  }

  public override suspend fun shopTx(shop: ShopEntity, outbox: List<OutboxEntity>): Unit =
      performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.shopTx(shop, outbox)
  }

  /**
   * Products, batches, outbox rows and whatever the body does with moves and metas commit as one
   * unit or not at all.
   */
  public override suspend fun stockFixTx(
    products: List<ProductEntity>,
    batches: List<BatchEntity>,
    outbox: List<OutboxEntity>,
    moves: List<StockMove>,
    metas: List<BatchMeta>,
  ): Unit = performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.stockFixTx(products, batches, outbox, moves, metas)
  }

  public override suspend fun productTx(product: ProductEntity, outbox: List<OutboxEntity>): Unit =
      performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.productTx(product, outbox)
  }

  /**
   * If the customer id is new, the row is inserted. If the insert hits the existing key, the
   * update adapter rewrites the stored row instead.
   */
  public override suspend fun upsertCustomer(row: CustomerEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfCustomerEntity.upsert(_connection, row)
  }

  /**
   * The list goes through the upsert adapter element by element inside one transaction. Each row
   * is handled on its own, so a mix of new and existing ids is accepted.
   */
  public override suspend fun upsertCustomers(rows: List<CustomerEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCustomerEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertProducts(rows: List<ProductEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfProductEntity.upsert(_connection, rows)
  }

  /**
   * Conflicting ids are updated through BatchDaoImplUpdateAdapter, which rewrites every batch
   * column, including qty_pc, from the given entity.
   */
  public override suspend fun upsertBatches(rows: List<BatchEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfBatchEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertSuppliers(rows: List<SupplierEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfSupplierEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertShop(row: ShopEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfShopEntity.upsert(_connection, row)
  }

  /**
   * Runs on a read-only connection without a transaction (flags true, false). Only the first
   * matching row is read, and a missing id yields null.
   */
  public override suspend fun batchRow(id: String): BatchEntity? {
    val _sql: String = "SELECT * FROM batch WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions are looked up by name rather than assumed from the SELECT * order. A
        // column missing from the result throws here instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "product_id")
        val _columnIndexOfBatchNo: Int = getColumnIndexOrThrow(_stmt, "batch_no")
        val _columnIndexOfExp: Int = getColumnIndexOrThrow(_stmt, "exp")
        val _columnIndexOfQtyPc: Int = getColumnIndexOrThrow(_stmt, "qty_pc")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: BatchEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpBatchNo: String
          _tmpBatchNo = _stmt.getText(_columnIndexOfBatchNo)
          val _tmpExp: String
          _tmpExp = _stmt.getText(_columnIndexOfExp)
          val _tmpQtyPc: Int
          // qty_pc is read as a 64-bit value and narrowed with toInt. A stored count outside Int
          // range keeps only its low 32 bits.
          _tmpQtyPc = _stmt.getLong(_columnIndexOfQtyPc).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          // deleted is read the same way and passed on as an Int flag, unchanged.
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _result = BatchEntity(_tmpId,_tmpProductId,_tmpBatchNo,_tmpExp,_tmpQtyPc,_tmpUpdatedAt,_tmpDeleted)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun pendingMovePayloads(): List<String> {
    // Filters outbox rows on the literal entity value. No ORDER BY is given, so the order of the
    // returned payloads is whatever the database yields.
    val _sql: String = "SELECT payload FROM outbox WHERE entity = 'stock_move'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Stays empty when no outbox row matches, so callers get an empty list rather than null.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the payload column, since it is the only column selected.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeReturnItems() {
    // Deletes every row of sale_return_item in a transaction of its own. When called inside one of
    // the Tx methods' outer transactions, the delete becomes part of that unit instead.
    val _sql: String = "DELETE FROM sale_return_item"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE to completion. It returns no rows, so the result is not
        // read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeReturns() {
    val _sql: String = "DELETE FROM sale_return"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeSaleItems() {
    val _sql: String = "DELETE FROM sale_item"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeSales() {
    // Like each wipe method, this removes all rows of one table and returns nothing about how many
    // rows were deleted.
    val _sql: String = "DELETE FROM sale"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeLedger() {
    val _sql: String = "DELETE FROM ledger_entry"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeWriteoffs() {
    val _sql: String = "DELETE FROM stock_writeoff"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipePurchaseItems() {
    val _sql: String = "DELETE FROM purchase_item"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipePurchases() {
    val _sql: String = "DELETE FROM purchase"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeBatches() {
    val _sql: String = "DELETE FROM batch"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeProducts() {
    val _sql: String = "DELETE FROM product"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeCustomers() {
    val _sql: String = "DELETE FROM customer"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeSuppliers() {
    val _sql: String = "DELETE FROM supplier"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeSuggestions() {
    val _sql: String = "DELETE FROM suggestion"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeShop() {
    val _sql: String = "DELETE FROM shop"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeOutbox() {
    // Removes every queued outbox row, including any that pendingMovePayloads would otherwise
    // return.
    val _sql: String = "DELETE FROM outbox"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeCursors() {
    val _sql: String = "DELETE FROM sync_state"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wipeShopMeta() {
    // Only the five listed keys are removed. Any other meta rows, such as ones stored through
    // putMetaIfAbsent under different keys, stay in place.
    val _sql: String =
        "DELETE FROM meta WHERE `key` IN ('device_id', 'sec_pin', 'shop_id', 'pc_letter', 'carts')"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun addBatchQty(id: String, delta: Int) {
    // The addition happens in SQL, so no read-modify-write round trip is needed. Example: qty_pc
    // 10 with delta -3 becomes 7, and with delta 5 becomes 15. An id with no row updates nothing
    // and raises no error.
    val _sql: String = "UPDATE batch SET qty_pc = qty_pc + ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Int delta is widened to Long for binding, so negative deltas keep their sign.
        _stmt.bindLong(_argIndex, delta.toLong())
        _argIndex = 2
        // Parameter 2 is the WHERE id, matching the second placeholder in the statement.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setBatchMeta(
    id: String,
    batchNo: String,
    exp: String,
    deleted: Int,
    updatedAt: Long,
  ) {
    // Changes only batch_no, exp, deleted and updated_at. qty_pc and product_id keep their stored
    // values, unlike an upsert through BatchDaoImplUpdateAdapter, which overwrites every column.
    val _sql: String =
        "UPDATE batch SET batch_no = ?, exp = ?, deleted = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchNo)
        _argIndex = 2
        _stmt.bindText(_argIndex, exp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, deleted.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 5
        // The id goes into parameter 5, the WHERE placeholder. An unknown id changes no rows and
        // does not throw.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column bound or read here is plain text or an
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * A plain INSERT with no conflict clause, so a duplicate id throws. The batch upsert adapter
 * relies on that failure to fall back to the update adapter.
 */
internal class BatchDaoImplInsertAdapter : EntityInsertAdapter<BatchEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `batch` (`id`,`product_id`,`batch_no`,`exp`,`qty_pc`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: BatchEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.productId)
    statement.bindText(3, entity.batchNo)
    statement.bindText(4, entity.exp)
    // qtyPc and deleted are Ints widened to Long for bindLong. updatedAt is already a Long.
    statement.bindLong(5, entity.qtyPc.toLong())
    statement.bindLong(6, entity.updatedAt)
    statement.bindLong(7, entity.deleted.toLong())
  }
}

/**
 * Rewrites all seven columns of the row whose id matches. It is used only as the update half of
 * the batch upsert.
 */
internal class BatchDaoImplUpdateAdapter : EntityDeleteOrUpdateAdapter<BatchEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `batch` SET `id` = ?,`product_id` = ?,`batch_no` = ?,`exp` = ?,`qty_pc` = ?,`updated_at` = ?,`deleted` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: BatchEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.productId)
    statement.bindText(3, entity.batchNo)
    statement.bindText(4, entity.exp)
    statement.bindLong(5, entity.qtyPc.toLong())
    statement.bindLong(6, entity.updatedAt)
    statement.bindLong(7, entity.deleted.toLong())
    // Parameter 8 is the WHERE key. Parameter 1 sets id to that same value, so the primary key
    // never changes. An entity with no stored row updates nothing.
    statement.bindText(8, entity.id)
  }
}
