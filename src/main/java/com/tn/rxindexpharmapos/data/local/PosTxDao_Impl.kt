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
  private val __db: RoomDatabase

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

  private val __upsertAdapterOfCustomerEntity: EntityUpsertAdapter<CustomerEntity>

  private val __upsertAdapterOfProductEntity: EntityUpsertAdapter<ProductEntity>

  private val __upsertAdapterOfBatchEntity: EntityUpsertAdapter<BatchEntity>

  private val __upsertAdapterOfSupplierEntity: EntityUpsertAdapter<SupplierEntity>

  private val __upsertAdapterOfShopEntity: EntityUpsertAdapter<ShopEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfSaleEntity = object : EntityInsertAdapter<SaleEntity>() {
      // OR ABORT makes a sale whose id is already present throw instead of overwriting it. Inside
      // saleTx that throw rolls back every other write made in the same call.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sale` (`id`,`shift_id`,`customer_id`,`kind`,`mode`,`subtotal`,`trade_disc`,`extra_disc`,`percent`,`total`,`paid`,`created_at`,`synced`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleEntity) {
        // Bind positions follow the column order in createQuery. Reordering one without the other
        // writes values into the wrong columns with no error.
        statement.bindText(1, entity.id)
        val _tmpShiftId: String? = entity.shiftId
        // A null shift id is bound as SQL NULL; a non-null one is bound as text.
        if (_tmpShiftId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpShiftId)
        }
        val _tmpCustomerId: String? = entity.customerId
        if (_tmpCustomerId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCustomerId)
        }
        statement.bindText(4, entity.kind)
        statement.bindText(5, entity.mode)
        statement.bindDouble(6, entity.subtotal)
        statement.bindDouble(7, entity.tradeDisc)
        statement.bindDouble(8, entity.extraDisc)
        statement.bindDouble(9, entity.percent)
        statement.bindDouble(10, entity.total)
        statement.bindDouble(11, entity.paid)
        statement.bindLong(12, entity.createdAt)
        statement.bindLong(13, entity.synced.toLong())
      }
    }
    this.__insertAdapterOfSaleItemEntity = object : EntityInsertAdapter<SaleItemEntity>() {
      // OR REPLACE lets the same item id be written again. SQLite deletes the conflicting row and
      // inserts the new one, so the last write wins instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_item` (`id`,`sale_id`,`product_id`,`product_name`,`batch_id`,`qty`,`price`,`gross`,`gst_rate`,`gst_amt`,`gst_incl`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.saleId)
        statement.bindText(3, entity.productId)
        statement.bindText(4, entity.productName)
        statement.bindText(5, entity.batchId)
        statement.bindLong(6, entity.qty.toLong())
        statement.bindDouble(7, entity.price)
        statement.bindDouble(8, entity.gross)
        statement.bindDouble(9, entity.gstRate)
        statement.bindDouble(10, entity.gstAmt)
        statement.bindLong(11, entity.gstIncl.toLong())
      }
    }
    this.__insertAdapterOfLedgerEntryEntity = object : EntityInsertAdapter<LedgerEntryEntity>() {
      // A ledger entry with an id already present throws rather than replacing the stored amount,
      // so an entry is never silently rewritten.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `ledger_entry` (`id`,`customer_id`,`type`,`amount`,`note`,`created_at`,`synced`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerEntryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.customerId)
        statement.bindText(3, entity.type)
        statement.bindDouble(4, entity.amount)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.synced.toLong())
      }
    }
    this.__insertAdapterOfSaleReturnEntity = object : EntityInsertAdapter<SaleReturnEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sale_return` (`id`,`sale_id`,`total`,`mode`,`note`,`created_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleReturnEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.saleId)
        statement.bindDouble(3, entity.total)
        statement.bindText(4, entity.mode)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindLong(6, entity.createdAt)
      }
    }
    this.__insertAdapterOfSaleReturnItemEntity = object :
        EntityInsertAdapter<SaleReturnItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_return_item` (`id`,`return_id`,`product_id`,`batch_id`,`qty`,`price`,`gross`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.returnId)
        statement.bindText(3, entity.productId)
        statement.bindText(4, entity.batchId)
        statement.bindLong(5, entity.qty.toLong())
        statement.bindDouble(6, entity.price)
        statement.bindDouble(7, entity.gross)
      }
    }
    this.__insertAdapterOfStockWriteoffEntity = object :
        EntityInsertAdapter<StockWriteoffEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `stock_writeoff` (`id`,`product_id`,`batch_id`,`qty`,`reason`,`note`,`created_at`,`synced`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StockWriteoffEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.productId)
        statement.bindText(3, entity.batchId)
        statement.bindLong(4, entity.qty.toLong())
        statement.bindText(5, entity.reason)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpNote)
        }
        statement.bindLong(7, entity.createdAt)
        statement.bindLong(8, entity.synced.toLong())
      }
    }
    this.__insertAdapterOfPurchaseEntity = object : EntityInsertAdapter<PurchaseEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `purchase` (`id`,`supplier_id`,`cost`,`synced`,`created_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PurchaseEntity) {
        statement.bindText(1, entity.id)
        val _tmpSupplierId: String? = entity.supplierId
        if (_tmpSupplierId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSupplierId)
        }
        statement.bindLong(3, entity.cost)
        statement.bindText(4, entity.synced)
        statement.bindLong(5, entity.createdAt)
      }
    }
    this.__insertAdapterOfPurchaseItemEntity = object : EntityInsertAdapter<PurchaseItemEntity>() {
      // Purchase items are replaced on an id conflict, while the purchase header above aborts on
      // one.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `purchase_item` (`id`,`purchase_id`,`product_id`,`batch_no`,`exp`,`qty`,`cost`,`gst_amt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PurchaseItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.purchaseId)
        statement.bindText(3, entity.productId)
        statement.bindText(4, entity.batchNo)
        statement.bindText(5, entity.exp)
        statement.bindLong(6, entity.qty.toLong())
        statement.bindLong(7, entity.cost)
        statement.bindLong(8, entity.gstAmt)
      }
    }
    this.__insertAdapterOfOutboxEntity = object : EntityInsertAdapter<OutboxEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `outbox` (`seq`,`entity`,`op`,`ref_id`,`payload`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        // seq is widened to a long before binding. A value of 0 here is the one nullif turns into
        // NULL.
        statement.bindLong(1, entity.seq.toLong())
        statement.bindText(2, entity.entity)
        statement.bindText(3, entity.op)
        statement.bindText(4, entity.refId)
        statement.bindText(5, entity.payload)
        statement.bindLong(6, entity.createdAt)
      }
    }
    this.__insertAdapterOfMetaEntity = object : EntityInsertAdapter<MetaEntity>() {
      // OR IGNORE keeps the stored row when the new one conflicts with it. putMetaIfAbsent
      // therefore never changes an existing value, and a repeated call quietly does nothing.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `meta` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MetaEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
      }
    }
    // The upsert tries this INSERT first. When the insert hits a unique conflict it runs the
    // UPDATE below for the same entity, so an existing customer is changed in place rather than
    // deleted and reinserted.
    this.__upsertAdapterOfCustomerEntity = EntityUpsertAdapter<CustomerEntity>(object :
        EntityInsertAdapter<CustomerEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `customer` (`id`,`name`,`phone`,`credit_limit`,`note`,`dob`,`opening_balance`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        statement.bindDouble(4, entity.creditLimit)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        val _tmpDob: String? = entity.dob
        if (_tmpDob == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDob)
        }
        statement.bindDouble(7, entity.openingBalance)
        statement.bindLong(8, entity.updatedAt)
        statement.bindLong(9, entity.deleted.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
      // id is set to the same value it is matched on, so the key itself never changes. bind puts
      // entity.id at both position 1 and position 10.
      protected override fun createQuery(): String =
          "UPDATE `customer` SET `id` = ?,`name` = ?,`phone` = ?,`credit_limit` = ?,`note` = ?,`dob` = ?,`opening_balance` = ?,`updated_at` = ?,`deleted` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        statement.bindDouble(4, entity.creditLimit)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        val _tmpDob: String? = entity.dob
        if (_tmpDob == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDob)
        }
        statement.bindDouble(7, entity.openingBalance)
        statement.bindLong(8, entity.updatedAt)
        statement.bindLong(9, entity.deleted.toLong())
        // This last parameter feeds the WHERE clause and must stay equal to position 1.
        statement.bindText(10, entity.id)
      }
    })
    this.__upsertAdapterOfProductEntity = EntityUpsertAdapter<ProductEntity>(object :
        EntityInsertAdapter<ProductEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `product` (`id`,`category_id`,`name`,`strength`,`barcode`,`gst_rate`,`mrp`,`threshold`,`deleted`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCategoryId)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.strength)
        val _tmpBarcode: String? = entity.barcode
        if (_tmpBarcode == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBarcode)
        }
        statement.bindLong(6, entity.gstRate.toLong())
        statement.bindDouble(7, entity.mrp)
        statement.bindLong(8, entity.threshold.toLong())
        statement.bindLong(9, entity.deleted.toLong())
        statement.bindLong(10, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
      // As with customers, id is both set and matched, so the product key is preserved across an
      // update.
      protected override fun createQuery(): String =
          "UPDATE `product` SET `id` = ?,`category_id` = ?,`name` = ?,`strength` = ?,`barcode` = ?,`gst_rate` = ?,`mrp` = ?,`threshold` = ?,`deleted` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCategoryId)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.strength)
        val _tmpBarcode: String? = entity.barcode
        if (_tmpBarcode == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBarcode)
        }
        statement.bindLong(6, entity.gstRate.toLong())
        statement.bindDouble(7, entity.mrp)
        statement.bindLong(8, entity.threshold.toLong())
        statement.bindLong(9, entity.deleted.toLong())
        statement.bindLong(10, entity.updatedAt)
        statement.bindText(11, entity.id)
      }
    })
    this.__upsertAdapterOfBatchEntity = EntityUpsertAdapter<BatchEntity>(object :
        EntityInsertAdapter<BatchEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `batch` (`id`,`product_id`,`batch_no`,`exp`,`qty_pc`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BatchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.productId)
        statement.bindText(3, entity.batchNo)
        statement.bindText(4, entity.exp)
        statement.bindLong(5, entity.qtyPc.toLong())
        statement.bindLong(6, entity.updatedAt)
        statement.bindLong(7, entity.deleted.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<BatchEntity>() {
      // A batch update through this path rewrites qty_pc with the entity's value. addBatchQty
      // instead adjusts the stored count.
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
        statement.bindText(8, entity.id)
      }
    })
    this.__upsertAdapterOfSupplierEntity = EntityUpsertAdapter<SupplierEntity>(object :
        EntityInsertAdapter<SupplierEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `supplier` (`id`,`name`,`phone`,`deleted`,`updated_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        statement.bindLong(4, entity.deleted.toLong())
        statement.bindLong(5, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<SupplierEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `supplier` SET `id` = ?,`name` = ?,`phone` = ?,`deleted` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        statement.bindLong(4, entity.deleted.toLong())
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.id)
      }
    })
    this.__upsertAdapterOfShopEntity = EntityUpsertAdapter<ShopEntity>(object :
        EntityInsertAdapter<ShopEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `shop` (`id`,`name`,`address`,`phone`,`license`,`db_limit_mb`,`price_flex`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ShopEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.address)
        statement.bindText(4, entity.phone)
        statement.bindText(5, entity.license)
        statement.bindLong(6, entity.dbLimitMb.toLong())
        statement.bindLong(7, entity.priceFlex.toLong())
        statement.bindLong(8, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ShopEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `shop` SET `id` = ?,`name` = ?,`address` = ?,`phone` = ?,`license` = ?,`db_limit_mb` = ?,`price_flex` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShopEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.address)
        statement.bindText(4, entity.phone)
        statement.bindText(5, entity.license)
        statement.bindLong(6, entity.dbLimitMb.toLong())
        statement.bindLong(7, entity.priceFlex.toLong())
        statement.bindLong(8, entity.updatedAt)
        statement.bindText(9, entity.id)
      }
    })
  }

  /**
   * Each single write runs in its own transaction (read-only false, transaction true). When called
   * from inside one of the Tx methods, it joins that outer transaction.
   */
  public override suspend fun insertSale(row: SaleEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSaleEntity.insert(_connection, row)
  }

  /**
   * The whole list is inserted in one transaction, so a failure on any row leaves none of them
   * stored. An empty list writes nothing.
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
   * Outbox rows with seq 0 each get stored without an explicit seq. Rows with a nonzero seq
   * replace whatever row already holds that seq.
   */
  public override suspend fun enqueueAll(rows: List<OutboxEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfOutboxEntity.insert(_connection, rows)
  }

  /**
   * This returns normally whether or not the row was written, so a caller cannot tell from it
   * whether the key already existed.
   */
  public override suspend fun putMetaIfAbsent(row: MetaEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMetaEntity.insert(_connection, row)
  }

  // The transactional methods run the interface's default implementation inside one transaction.
  public override suspend fun wipeShopData(): Unit = performInTransactionSuspending(__db) {
    // If the default body throws partway, every wipe it already ran is rolled back, so this call
    // never leaves the tables half-cleared.
    super@PosTxDao_Impl.wipeShopData()
  }

  public override suspend fun applyServerBatch(row: BatchEntity): Unit =
      performInTransactionSuspending(__db) {
    // A failure in the default body undoes every write it made for this batch.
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
    // A throw anywhere in the default body, such as a duplicate sale id rejected by OR ABORT,
    // rolls back the items, batches, customer, ledger, outbox and move writes of this call
    // together.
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
    // A duplicate purchase id aborts the whole call.
    super@PosTxDao_Impl.purchaseTx(purchase, items, batches, supplier, products, outbox)
  }

  public override suspend fun collectDueTx(ledger: LedgerEntryEntity, outbox: List<OutboxEntity>):
      Unit = performInTransactionSuspending(__db) {
    // A duplicate ledger id aborts, and the outbox rows of the same call are discarded with it.
    super@PosTxDao_Impl.collectDueTx(ledger, outbox)
  }

  public override suspend fun customerTx(
    customer: CustomerEntity,
    opening: LedgerEntryEntity?,
    outbox: List<OutboxEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    // The customer, the optional opening entry and the outbox rows commit as one unit.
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
    // A duplicate return id throws under OR ABORT and undoes the stock and ledger writes of the
    // same call.
    super@PosTxDao_Impl.returnTx(ret, items, batches, ledger, outbox, moves)
  }

  public override suspend fun writeoffTx(
    writeoffs: List<StockWriteoffEntity>,
    batches: List<BatchEntity>,
    outbox: List<OutboxEntity>,
    moves: List<StockMove>,
  ): Unit = performInTransactionSuspending(__db) {
    // Write-offs, batch changes and outbox rows commit together. A duplicate write-off id discards
    // them all.
    super@PosTxDao_Impl.writeoffTx(writeoffs, batches, outbox, moves)
  }

  public override suspend fun shopTx(shop: ShopEntity, outbox: List<OutboxEntity>): Unit =
      performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.shopTx(shop, outbox)
  }

  public override suspend fun stockFixTx(
    products: List<ProductEntity>,
    batches: List<BatchEntity>,
    outbox: List<OutboxEntity>,
    moves: List<StockMove>,
    metas: List<BatchMeta>,
  ): Unit = performInTransactionSuspending(__db) {
    // Every product, batch, outbox and meta change in this call is applied together or not at all.
    super@PosTxDao_Impl.stockFixTx(products, batches, outbox, moves, metas)
  }

  public override suspend fun productTx(product: ProductEntity, outbox: List<OutboxEntity>): Unit =
      performInTransactionSuspending(__db) {
    super@PosTxDao_Impl.productTx(product, outbox)
  }

  /**
   * An existing id is updated in place and a new id is inserted. The call never fails on a
   * duplicate id.
   */
  public override suspend fun upsertCustomer(row: CustomerEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfCustomerEntity.upsert(_connection, row)
  }

  /**
   * The list is upserted inside one transaction, so a failure leaves none of the rows changed.
   */
  public override suspend fun upsertCustomers(rows: List<CustomerEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCustomerEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertProducts(rows: List<ProductEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfProductEntity.upsert(_connection, rows)
  }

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
   * This read runs read-only and outside a transaction, and returns null when no batch has this
   * id. Columns are looked up by name, so the order of SELECT * does not matter, but a missing
   * column throws.
   */
  public override suspend fun batchRow(id: String): BatchEntity? {
    val _sql: String = "SELECT * FROM batch WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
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
          // qty_pc is read as a 64-bit value and narrowed to Int. A stored value outside the Int
          // range would wrap.
          _tmpQtyPc = _stmt.getLong(_columnIndexOfQtyPc).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _result = BatchEntity(_tmpId,_tmpProductId,_tmpBatchNo,_tmpExp,_tmpQtyPc,_tmpUpdatedAt,_tmpDeleted)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * There is no ORDER BY, so payloads come back in no guaranteed order. An outbox with no
   * stock_move rows gives an empty list.
   */
  public override suspend fun pendingMovePayloads(): List<String> {
    val _sql: String = "SELECT payload FROM outbox WHERE entity = 'stock_move'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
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
    // DELETE without WHERE removes every row. On an empty table it changes nothing and raises no
    // error.
    val _sql: String = "DELETE FROM sale_return_item"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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

  /**
   * Only these five meta keys are deleted. Every other meta row survives a shop wipe.
   */
  public override suspend fun wipeShopMeta() {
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

  /**
   * The new count is computed in SQL from the stored value, not from a copy the caller read
   * earlier. For example, qty_pc 10 with delta -3 becomes 7. An unknown id updates no row and
   * raises no error.
   */
  public override suspend fun addBatchQty(id: String, delta: Int) {
    val _sql: String = "UPDATE batch SET qty_pc = qty_pc + ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, delta.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * qty_pc and product_id are left untouched, so stock counts survive a change to batch number,
   * expiry or deleted flag. An unknown id is a no-op.
   */
  public override suspend fun setBatchMeta(
    id: String,
    batchNo: String,
    exp: String,
    deleted: Int,
    updatedAt: Long,
  ) {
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
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every field is bound directly as text, long or double, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
