/*
 * Defines the concrete Room database for the app's SQLite file: it creates the tables, checks them
 * on open, and hands out one DAO object per data area. The anonymous RoomOpenDelegate holds the
 * schema lifecycle. Room runs createAllTables for a new file, dropAllTables plus createAllTables
 * when it rebuilds destructively, onPreMigrate before migrations, and onValidateSchema to compare
 * each live table with the expected layout before the database is used. createInvalidationTracker
 * registers the same 19 table names so change observers can follow writes. The DAO accessors at
 * the bottom build each DAO on first use and return that same instance afterwards.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

    /**
     * The CREATE TABLE statements in createAllTables and the TableInfo expectations in
     * onValidateSchema describe the same tables twice. A column, default or index added in only
     * one place makes validation fail the next time a database is opened. Each table is also
     * listed by name in dropAllTables and createInvalidationTracker, so adding or removing a table
     * means editing all four places.
     */
    public class RxPosDatabase_Impl: RxPosDatabase() {
      /**
       * Each DAO field is a Kotlin lazy, so the DAO object is only built the first time its
       * accessor is called. The default lazy mode is synchronized, so concurrent first calls still
       * produce a single instance. Passing this gives the DAO a reference to the database it runs
       * on.
       */
      private val _drugMasterDao: Lazy<DrugMasterDao> = lazy {
        DrugMasterDao_Impl(this)
      }

      /**
       * One row per drug id lives in drug_strip; its DAO is created lazily, the same way as the
       * others.
       */
      private val _drugStripDao: Lazy<DrugStripDao> = lazy {
        DrugStripDao_Impl(this)
      }

      /**
       * The product DAO covers the product table, which carries the selling and buying prices plus
       * the strip and box counts per product.
       */
      private val _productDao: Lazy<ProductDao> = lazy {
        ProductDao_Impl(this)
      }

      /**
       * The batch DAO covers the batch table, whose rows point at a product through product_id and
       * hold a per-piece quantity.
       */
      private val _batchDao: Lazy<BatchDao> = lazy {
        BatchDao_Impl(this)
      }

      private val _customerDao: Lazy<CustomerDao> = lazy {
        CustomerDao_Impl(this)
      }

      /**
       * The ledger DAO works over ledger_entry, which has an index on (customer_id, created_at)
       * for per-customer, time-ordered reads.
       */
      private val _ledgerEntryDao: Lazy<LedgerEntryDao> = lazy {
        LedgerEntryDao_Impl(this)
      }

      /**
       * The sale DAO is kept apart from the sale_item DAO below, even though both tables describe
       * one sale; items link back through sale_id.
       */
      private val _saleDao: Lazy<SaleDao> = lazy {
        SaleDao_Impl(this)
      }

      private val _saleItemDao: Lazy<SaleItemDao> = lazy {
        SaleItemDao_Impl(this)
      }

      /**
       * ReturnDao's name does not follow a single table; the sale_return and sale_return_item
       * tables are the return-related tables created here.
       */
      private val _returnDao: Lazy<ReturnDao> = lazy {
        ReturnDao_Impl(this)
      }

      private val _stockWriteoffDao: Lazy<StockWriteoffDao> = lazy {
        StockWriteoffDao_Impl(this)
      }

      private val _supplierDao: Lazy<SupplierDao> = lazy {
        SupplierDao_Impl(this)
      }

      /**
       * The purchase and purchase_item DAOs follow the same header-and-lines split as sale and
       * sale_item, joined by purchase_id.
       */
      private val _purchaseDao: Lazy<PurchaseDao> = lazy {
        PurchaseDao_Impl(this)
      }

      private val _purchaseItemDao: Lazy<PurchaseItemDao> = lazy {
        PurchaseItemDao_Impl(this)
      }

      private val _shopDao: Lazy<ShopDao> = lazy {
        ShopDao_Impl(this)
      }

      private val _suggestionDao: Lazy<SuggestionDao> = lazy {
        SuggestionDao_Impl(this)
      }

      /**
       * No table created in createAllTables carries the PosTx name. This DAO is still registered
       * in getRequiredTypeConverterClasses like every other DAO.
       */
      private val _posTxDao: Lazy<PosTxDao> = lazy {
        PosTxDao_Impl(this)
      }

      /**
       * The outbox DAO works over the outbox table, whose seq key grows with each inserted row.
       */
      private val _outboxDao: Lazy<OutboxDao> = lazy {
        OutboxDao_Impl(this)
      }

      /**
       * The sync_state DAO reads and writes one last_cursor string per entity name, because entity
       * is that table's primary key.
       */
      private val _syncStateDao: Lazy<SyncStateDao> = lazy {
        SyncStateDao_Impl(this)
      }

      /**
       * The meta DAO covers a plain key/value table keyed by key.
       */
      private val _metaDao: Lazy<MetaDao> = lazy {
        MetaDao_Impl(this)
      }

      /**
       * Room calls this once while setting up the database and uses the returned delegate for
       * every open of the file. The delegate is what ties schema creation, migration hooks and
       * validation to this class's table definitions.
       */
      protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The first argument is the schema version Room compares with the file's stored version to
        // decide whether migrations run. The first string is the identity hash that
        // createAllTables writes into room_master_table. Room checks the stored hash against these
        // strings on open, so a schema change and a new hash go together.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6, "9c426fa9f9028573f847bc5d8caaa956", "492981cc3a08cec8314801eefb1c5af3") {
          // Runs on a brand-new database, or after dropAllTables during a destructive rebuild.
          // Every statement uses IF NOT EXISTS, so a table or index that is already present is
          // skipped instead of failing the whole pass.
          public override fun createAllTables(connection: SQLiteConnection) {
            // Only mrp_paisa, pcs_per_strip and strips_per_box may hold NULL here, which matches
            // the false notNull flags given for them in onValidateSchema.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `drug_master` (`id` TEXT NOT NULL, `brand` TEXT NOT NULL, `strength` TEXT NOT NULL, `generic` TEXT NOT NULL, `maker` TEXT NOT NULL, `form` TEXT NOT NULL, `pack_size` TEXT NOT NULL, `mrp_paisa` INTEGER, `pcs_per_strip` INTEGER, `strips_per_box` INTEGER, `popularity` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Both drug_master indexes are non-unique single-column indexes. Validation expects
            // exactly these two names on this table, so renaming one here without changing the
            // check makes open fail.
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_drug_master_brand` ON `drug_master` (`brand`)")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_drug_master_generic` ON `drug_master` (`generic`)")
            // Because drug_id is the primary key, a drug has at most one strip_pc row; inserting a
            // second row for the same id conflicts rather than adding a row.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `drug_strip` (`drug_id` TEXT NOT NULL, `strip_pc` INTEGER NOT NULL, PRIMARY KEY(`drug_id`))")
            // drug_id is the only nullable column in product, so a product row can exist without
            // pointing at a drug_master id. No foreign key is declared, so SQLite does not check
            // that a non-null drug_id exists.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `product` (`id` TEXT NOT NULL, `drug_id` TEXT, `brand` TEXT NOT NULL, `strength` TEXT NOT NULL, `generic` TEXT NOT NULL, `maker` TEXT NOT NULL, `form` TEXT NOT NULL, `sell_paisa` INTEGER NOT NULL, `buy_paisa` INTEGER NOT NULL, `low_stock_pc` INTEGER NOT NULL, `strip_pc` INTEGER NOT NULL, `strip_set` INTEGER NOT NULL, `box_size` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_product_brand` ON `product` (`brand`)")
            // exp is stored as TEXT and indexed below, so ordering or range queries on it compare
            // strings, not dates.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `batch` (`id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `batch_no` TEXT NOT NULL, `exp` TEXT NOT NULL, `qty_pc` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Indexing product_id supports fetching all batches of one product; the exp index on
            // the next line supports expiry-ordered scans.
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_batch_product_id` ON `batch` (`product_id`)")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_batch_exp` ON `batch` (`exp`)")
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // sale_id is nullable, so a ledger entry need not belong to a sale. Amounts are whole
            // INTEGER values in the _paisa column, with no fractional part stored.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ledger_entry` (`id` TEXT NOT NULL, `customer_id` TEXT NOT NULL, `type` TEXT NOT NULL, `amt_paisa` INTEGER NOT NULL, `note` TEXT NOT NULL, `sale_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Because customer_id comes first in this composite index, it serves queries that
            // filter by customer and then sort or range on created_at. A query on created_at alone
            // cannot use it as its leading column.
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_ledger_entry_customer_id_created_at` ON `ledger_entry` (`customer_id`, `created_at`)")
            // credit_paisa is the only column in the schema with a DEFAULT. A row inserted without
            // it gets 0. The validator expects the default text "0" for this column, so dropping
            // the DEFAULT here breaks validation on new installs.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale` (`id` TEXT NOT NULL, `invoice_no` TEXT NOT NULL, `sub_paisa` INTEGER NOT NULL, `disc_paisa` INTEGER NOT NULL, `total_paisa` INTEGER NOT NULL, `method` TEXT NOT NULL, `channel` TEXT, `trx` TEXT, `received_paisa` INTEGER NOT NULL, `change_paisa` INTEGER NOT NULL, `cash_part_paisa` INTEGER NOT NULL, `due_paisa` INTEGER NOT NULL, `credit_paisa` INTEGER NOT NULL DEFAULT 0, `credit_ref` TEXT, `customer_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_created_at` ON `sale` (`created_at`)")
            // product_id is nullable, so a sale line can keep its name, unit price and
            // buy_paisa_pc even when it refers to no product row.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_item` (`id` TEXT NOT NULL, `sale_id` TEXT NOT NULL, `product_id` TEXT, `name` TEXT NOT NULL, `qty` INTEGER NOT NULL, `unit` TEXT NOT NULL, `unit_price_paisa` INTEGER NOT NULL, `pieces` INTEGER NOT NULL, `buy_paisa_pc` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_item_sale_id` ON `sale_item` (`sale_id`)")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_item_product_id` ON `sale_item` (`product_id`)")
            // sale_id and customer_id are nullable, so a return can be stored without being tied
            // to a sale or a customer. due_before_paisa and due_after_paisa are also nullable,
            // unlike the amount itself.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_return` (`id` TEXT NOT NULL, `ret_no` TEXT NOT NULL, `sale_id` TEXT, `customer_id` TEXT, `method` TEXT NOT NULL, `amt_paisa` INTEGER NOT NULL, `reason` TEXT NOT NULL, `due_before_paisa` INTEGER, `due_after_paisa` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_created_at` ON `sale_return` (`created_at`)")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_sale_id` ON `sale_return` (`sale_id`)")
            // Each return line points at its header through return_id, which is NOT NULL, and
            // optionally at the sold line through sale_item_id. Both are indexed by the statements
            // that follow.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_return_item` (`id` TEXT NOT NULL, `return_id` TEXT NOT NULL, `sale_item_id` TEXT, `product_id` TEXT, `name` TEXT NOT NULL, `qty` INTEGER NOT NULL, `unit` TEXT NOT NULL, `unit_price_paisa` INTEGER NOT NULL, `pieces` INTEGER NOT NULL, `cond` TEXT NOT NULL, `batch_no` TEXT, `buy_paisa_pc` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_item_return_id` ON `sale_return_item` (`return_id`)")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_item_sale_item_id` ON `sale_return_item` (`sale_item_id`)")
            // A write-off row copies name, batch_no and exp as plain TEXT next to batch_id. Its
            // indexes on created_at and batch_id support listing by time and finding write-offs
            // for one batch.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stock_writeoff` (`id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `batch_id` TEXT NOT NULL, `name` TEXT NOT NULL, `batch_no` TEXT NOT NULL, `exp` TEXT NOT NULL, `pieces` INTEGER NOT NULL, `buy_paisa_pc` INTEGER NOT NULL, `reason` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_writeoff_created_at` ON `stock_writeoff` (`created_at`)")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_writeoff_batch_id` ON `stock_writeoff` (`batch_id`)")
            // supplier has only a name besides the sync bookkeeping columns updated_at and
            // deleted, and it has no indexes.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `supplier` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // supplier_id is nullable, so a purchase can be recorded without a supplier; purchase
            // has no index besides its primary key.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase` (`id` TEXT NOT NULL, `supplier_id` TEXT, `invoice_no` TEXT NOT NULL, `total_paisa` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Every key column here is NOT NULL, so each purchase line must name a purchase, a
            // product and a batch. Only purchase_id is indexed.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase_item` (`id` TEXT NOT NULL, `purchase_id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `batch_id` TEXT NOT NULL, `qty_pc` INTEGER NOT NULL, `buy_paisa_pc` INTEGER NOT NULL, `sell_paisa_pc` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_item_purchase_id` ON `purchase_item` (`purchase_id`)")
            // shop is the one table with an INTEGER id, and it has no deleted column.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `shop` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `owner` TEXT NOT NULL, `address` TEXT NOT NULL, `phone` TEXT NOT NULL, `license` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `suggestion` (`id` TEXT NOT NULL, `brand_name` TEXT NOT NULL, `generic_name` TEXT NOT NULL, `strength` TEXT NOT NULL, `form` TEXT NOT NULL, `maker` TEXT NOT NULL, `note` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // seq is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and never reuses a
            // value, even after rows are deleted. Reading by seq therefore follows insertion
            // order. last_error is the only nullable column, and attempts is a plain counter
            // column.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `outbox` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entity` TEXT NOT NULL, `entity_id` TEXT NOT NULL, `op` TEXT NOT NULL, `payload` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `last_error` TEXT)")
            // Keyed by entity, so each entity name maps to at most one last_cursor value.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sync_state` (`entity` TEXT NOT NULL, `last_cursor` TEXT NOT NULL, PRIMARY KEY(`entity`))")
            // key is the primary key, so storing a value for an existing key conflicts unless the
            // insert resolves it by replacing.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `meta` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
            // room_master_table is created here but is not in dropAllTables or the invalidation
            // tracker's table list. It holds the identity hash that Room reads back on later
            // opens.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE with a fixed id keeps room_master_table at one row, so rerunning
            // this after a rebuild overwrites the hash rather than adding a second row.
            SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c426fa9f9028573f847bc5d8caaa956')")
          }

          // Room calls this during a destructive rebuild before calling createAllTables again.
          // Every entity table is dropped with its data. Indexes go with their tables, and IF
          // EXISTS keeps a table that is already missing from raising an error.
          public override fun dropAllTables(connection: SQLiteConnection) {
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `drug_master`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `drug_strip`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `product`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `batch`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `ledger_entry`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_item`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_return`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_return_item`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `stock_writeoff`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `supplier`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase_item`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `shop`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `suggestion`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `outbox`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sync_state`")
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `meta`")
          }

          // Left empty: there is no seed data or extra setup after createAllTables for a new file.
          public override fun onCreate(connection: SQLiteConnection) {
          }

          // Hooks the invalidation tracker into each opened connection so that writes to the 19
          // tracked tables can reach observers.
          public override fun onOpen(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
          }

          // Runs before any migration step. It removes Room's full-text sync triggers through the
          // DBUtil wrapper at the end of this file; no table here is a full-text table, so the
          // call has nothing of this schema to act on.
          public override fun onPreMigrate(connection: SQLiteConnection) {
            DBUtil.dropFtsSyncTriggers(connection)
          }

          // Left empty: nothing runs after migrations beyond the validation Room performs.
          public override fun onPostMigrate(connection: SQLiteConnection) {
          }

          // For each table, in the same order as createAllTables, this builds the expected
          // TableInfo, reads the live table with TableInfo.read and compares the two. It returns a
          // failed result at the first mismatch, so only the first bad table is reported and later
          // ones are not checked. Room refuses to use the database when the result is false. For
          // example, if sale is missing its credit_paisa default, drug_master through ledger_entry
          // pass, sale fails, and the message names sale(SaleEntity).
          public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
            val _columnsDrugMaster: MutableMap<String, TableInfo.Column> = mutableMapOf()
            // The Column arguments are name, declared type, notNull, primary key position, default
            // value text and origin. The value 1 marks id as the first and only primary key
            // column, and 0 means a column is not part of the key.
            _columnsDrugMaster.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("brand", TableInfo.Column("brand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("strength", TableInfo.Column("strength", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("generic", TableInfo.Column("generic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("maker", TableInfo.Column("maker", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("form", TableInfo.Column("form", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("pack_size", TableInfo.Column("pack_size", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            // The false here matches mrp_paisa having no NOT NULL in the CREATE statement.
            // Changing either side alone makes the two TableInfo values unequal.
            _columnsDrugMaster.put("mrp_paisa", TableInfo.Column("mrp_paisa", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("pcs_per_strip", TableInfo.Column("pcs_per_strip", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("strips_per_box", TableInfo.Column("strips_per_box", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("popularity", TableInfo.Column("popularity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugMaster.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            // An empty expected set means the live table must declare no foreign keys; adding a
            // REFERENCES clause only in the CREATE statement would fail this check.
            val _foreignKeysDrugMaster: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesDrugMaster: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesDrugMaster.add(TableInfo.Index("index_drug_master_brand", false, listOf("brand"), listOf("ASC")))
            _indicesDrugMaster.add(TableInfo.Index("index_drug_master_generic", false, listOf("generic"), listOf("ASC")))
            val _infoDrugMaster: TableInfo = TableInfo("drug_master", _columnsDrugMaster, _foreignKeysDrugMaster, _indicesDrugMaster)
            // Reads the columns, foreign keys and indexes the connection reports for drug_master.
            // If the table does not exist, the result has no columns and cannot equal the expected
            // info.
            val _existingDrugMaster: TableInfo = TableInfo.read(connection, "drug_master")
            // equals compares the whole TableInfo, covering columns, foreign keys and indexes, so
            // a change in any of them fails validation.
            if (!_infoDrugMaster.equals(_existingDrugMaster)) {
              // trimMargin strips the indentation and leading bar from each line. The message
              // names the table and its entity class, then shows the expected layout after
              // "Expected:" and the live one after "Found:", which lets the mismatching column or
              // index be read off the two dumps.
              return RoomOpenDelegate.ValidationResult(false, """
                  |drug_master(com.tn.rxindexpharmapos.data.local.DrugMasterEntity).
                  | Expected:
                  |""".trimMargin() + _infoDrugMaster + """
                  |
                  | Found:
                  |""".trimMargin() + _existingDrugMaster)
            }
            // drug_strip expects two NOT NULL columns with drug_id as the key, and no indexes.
            val _columnsDrugStrip: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsDrugStrip.put("drug_id", TableInfo.Column("drug_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsDrugStrip.put("strip_pc", TableInfo.Column("strip_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysDrugStrip: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesDrugStrip: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoDrugStrip: TableInfo = TableInfo("drug_strip", _columnsDrugStrip, _foreignKeysDrugStrip, _indicesDrugStrip)
            val _existingDrugStrip: TableInfo = TableInfo.read(connection, "drug_strip")
            if (!_infoDrugStrip.equals(_existingDrugStrip)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |drug_strip(com.tn.rxindexpharmapos.data.local.DrugStripEntity).
                  | Expected:
                  |""".trimMargin() + _infoDrugStrip + """
                  |
                  | Found:
                  |""".trimMargin() + _existingDrugStrip)
            }
            val _columnsProduct: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsProduct.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("drug_id", TableInfo.Column("drug_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("brand", TableInfo.Column("brand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("strength", TableInfo.Column("strength", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("generic", TableInfo.Column("generic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("maker", TableInfo.Column("maker", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("form", TableInfo.Column("form", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("sell_paisa", TableInfo.Column("sell_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("buy_paisa", TableInfo.Column("buy_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("low_stock_pc", TableInfo.Column("low_stock_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("strip_pc", TableInfo.Column("strip_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("strip_set", TableInfo.Column("strip_set", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("box_size", TableInfo.Column("box_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsProduct.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysProduct: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesProduct: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesProduct.add(TableInfo.Index("index_product_brand", false, listOf("brand"), listOf("ASC")))
            val _infoProduct: TableInfo = TableInfo("product", _columnsProduct, _foreignKeysProduct, _indicesProduct)
            val _existingProduct: TableInfo = TableInfo.read(connection, "product")
            if (!_infoProduct.equals(_existingProduct)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |product(com.tn.rxindexpharmapos.data.local.ProductEntity).
                  | Expected:
                  |""".trimMargin() + _infoProduct + """
                  |
                  | Found:
                  |""".trimMargin() + _existingProduct)
            }
            // The batch check expects two indexes, index_batch_product_id and index_batch_exp; a
            // live table with a third index would also fail, because the index sets must be equal.
            val _columnsBatch: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsBatch.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsBatch.put("product_id", TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsBatch.put("batch_no", TableInfo.Column("batch_no", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsBatch.put("exp", TableInfo.Column("exp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsBatch.put("qty_pc", TableInfo.Column("qty_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsBatch.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsBatch.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysBatch: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesBatch: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesBatch.add(TableInfo.Index("index_batch_product_id", false, listOf("product_id"), listOf("ASC")))
            _indicesBatch.add(TableInfo.Index("index_batch_exp", false, listOf("exp"), listOf("ASC")))
            val _infoBatch: TableInfo = TableInfo("batch", _columnsBatch, _foreignKeysBatch, _indicesBatch)
            val _existingBatch: TableInfo = TableInfo.read(connection, "batch")
            if (!_infoBatch.equals(_existingBatch)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |batch(com.tn.rxindexpharmapos.data.local.BatchEntity).
                  | Expected:
                  |""".trimMargin() + _infoBatch + """
                  |
                  | Found:
                  |""".trimMargin() + _existingBatch)
            }
            // customer has no indexes, so any index later created on it by hand makes this
            // comparison fail.
            val _columnsCustomer: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsCustomer.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsCustomer.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsCustomer.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsCustomer.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsCustomer.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysCustomer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesCustomer: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoCustomer: TableInfo = TableInfo("customer", _columnsCustomer, _foreignKeysCustomer, _indicesCustomer)
            val _existingCustomer: TableInfo = TableInfo.read(connection, "customer")
            if (!_infoCustomer.equals(_existingCustomer)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |customer(com.tn.rxindexpharmapos.data.local.CustomerEntity).
                  | Expected:
                  |""".trimMargin() + _infoCustomer + """
                  |
                  | Found:
                  |""".trimMargin() + _existingCustomer)
            }
            // ledger_entry expects sale_id as its only nullable column.
            val _columnsLedgerEntry: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsLedgerEntry.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("customer_id", TableInfo.Column("customer_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("amt_paisa", TableInfo.Column("amt_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("sale_id", TableInfo.Column("sale_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsLedgerEntry.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysLedgerEntry: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesLedgerEntry: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesLedgerEntry.add(TableInfo.Index("index_ledger_entry_customer_id_created_at", false, listOf("customer_id", "created_at"), listOf("ASC", "ASC")))
            val _infoLedgerEntry: TableInfo = TableInfo("ledger_entry", _columnsLedgerEntry, _foreignKeysLedgerEntry, _indicesLedgerEntry)
            val _existingLedgerEntry: TableInfo = TableInfo.read(connection, "ledger_entry")
            if (!_infoLedgerEntry.equals(_existingLedgerEntry)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |ledger_entry(com.tn.rxindexpharmapos.data.local.LedgerEntryEntity).
                  | Expected:
                  |""".trimMargin() + _infoLedgerEntry + """
                  |
                  | Found:
                  |""".trimMargin() + _existingLedgerEntry)
            }
            // sale has more nullable columns than any other table: channel, trx, credit_ref and
            // customer_id.
            val _columnsSale: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSale.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("invoice_no", TableInfo.Column("invoice_no", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("sub_paisa", TableInfo.Column("sub_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("disc_paisa", TableInfo.Column("disc_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("total_paisa", TableInfo.Column("total_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("method", TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("channel", TableInfo.Column("channel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("trx", TableInfo.Column("trx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("received_paisa", TableInfo.Column("received_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("change_paisa", TableInfo.Column("change_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("cash_part_paisa", TableInfo.Column("cash_part_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("due_paisa", TableInfo.Column("due_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("credit_paisa", TableInfo.Column("credit_paisa", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("credit_ref", TableInfo.Column("credit_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("customer_id", TableInfo.Column("customer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSale.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSale: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSale: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesSale.add(TableInfo.Index("index_sale_created_at", false, listOf("created_at"), listOf("ASC")))
            val _infoSale: TableInfo = TableInfo("sale", _columnsSale, _foreignKeysSale, _indicesSale)
            val _existingSale: TableInfo = TableInfo.read(connection, "sale")
            if (!_infoSale.equals(_existingSale)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |sale(com.tn.rxindexpharmapos.data.local.SaleEntity).
                  | Expected:
                  |""".trimMargin() + _infoSale + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSale)
            }
            // sale_item expects product_id as its only nullable column, plus the two indexes on
            // sale_id and product_id.
            val _columnsSaleItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSaleItem.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("sale_id", TableInfo.Column("sale_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("product_id", TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("qty", TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("unit_price_paisa", TableInfo.Column("unit_price_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("pieces", TableInfo.Column("pieces", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleItem.put("buy_paisa_pc", TableInfo.Column("buy_paisa_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSaleItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSaleItem: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesSaleItem.add(TableInfo.Index("index_sale_item_sale_id", false, listOf("sale_id"), listOf("ASC")))
            _indicesSaleItem.add(TableInfo.Index("index_sale_item_product_id", false, listOf("product_id"), listOf("ASC")))
            val _infoSaleItem: TableInfo = TableInfo("sale_item", _columnsSaleItem, _foreignKeysSaleItem, _indicesSaleItem)
            val _existingSaleItem: TableInfo = TableInfo.read(connection, "sale_item")
            if (!_infoSaleItem.equals(_existingSaleItem)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |sale_item(com.tn.rxindexpharmapos.data.local.SaleItemEntity).
                  | Expected:
                  |""".trimMargin() + _infoSaleItem + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSaleItem)
            }
            // sale_return expects four nullable columns (sale_id, customer_id, due_before_paisa,
            // due_after_paisa) and two indexes, on created_at and sale_id.
            val _columnsSaleReturn: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSaleReturn.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("ret_no", TableInfo.Column("ret_no", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("sale_id", TableInfo.Column("sale_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("customer_id", TableInfo.Column("customer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("method", TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("amt_paisa", TableInfo.Column("amt_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("due_before_paisa", TableInfo.Column("due_before_paisa", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("due_after_paisa", TableInfo.Column("due_after_paisa", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturn.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSaleReturn: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSaleReturn: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesSaleReturn.add(TableInfo.Index("index_sale_return_created_at", false, listOf("created_at"), listOf("ASC")))
            _indicesSaleReturn.add(TableInfo.Index("index_sale_return_sale_id", false, listOf("sale_id"), listOf("ASC")))
            val _infoSaleReturn: TableInfo = TableInfo("sale_return", _columnsSaleReturn, _foreignKeysSaleReturn, _indicesSaleReturn)
            val _existingSaleReturn: TableInfo = TableInfo.read(connection, "sale_return")
            if (!_infoSaleReturn.equals(_existingSaleReturn)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |sale_return(com.tn.rxindexpharmapos.data.local.SaleReturnEntity).
                  | Expected:
                  |""".trimMargin() + _infoSaleReturn + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSaleReturn)
            }
            // sale_return_item expects sale_item_id, product_id and batch_no as its only nullable
            // columns, plus indexes on return_id and sale_item_id.
            val _columnsSaleReturnItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSaleReturnItem.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("return_id", TableInfo.Column("return_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("sale_item_id", TableInfo.Column("sale_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("product_id", TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("qty", TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("unit_price_paisa", TableInfo.Column("unit_price_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("pieces", TableInfo.Column("pieces", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("cond", TableInfo.Column("cond", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("batch_no", TableInfo.Column("batch_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSaleReturnItem.put("buy_paisa_pc", TableInfo.Column("buy_paisa_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSaleReturnItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSaleReturnItem: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesSaleReturnItem.add(TableInfo.Index("index_sale_return_item_return_id", false, listOf("return_id"), listOf("ASC")))
            _indicesSaleReturnItem.add(TableInfo.Index("index_sale_return_item_sale_item_id", false, listOf("sale_item_id"), listOf("ASC")))
            val _infoSaleReturnItem: TableInfo = TableInfo("sale_return_item", _columnsSaleReturnItem, _foreignKeysSaleReturnItem, _indicesSaleReturnItem)
            val _existingSaleReturnItem: TableInfo = TableInfo.read(connection, "sale_return_item")
            if (!_infoSaleReturnItem.equals(_existingSaleReturnItem)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |sale_return_item(com.tn.rxindexpharmapos.data.local.SaleReturnItemEntity).
                  | Expected:
                  |""".trimMargin() + _infoSaleReturnItem + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSaleReturnItem)
            }
            // Every stock_writeoff column is NOT NULL, unlike the return tables, so a write-off
            // always names its product and batch.
            val _columnsStockWriteoff: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsStockWriteoff.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("product_id", TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("batch_id", TableInfo.Column("batch_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("batch_no", TableInfo.Column("batch_no", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("exp", TableInfo.Column("exp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("pieces", TableInfo.Column("pieces", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("buy_paisa_pc", TableInfo.Column("buy_paisa_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsStockWriteoff.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysStockWriteoff: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesStockWriteoff: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesStockWriteoff.add(TableInfo.Index("index_stock_writeoff_created_at", false, listOf("created_at"), listOf("ASC")))
            _indicesStockWriteoff.add(TableInfo.Index("index_stock_writeoff_batch_id", false, listOf("batch_id"), listOf("ASC")))
            val _infoStockWriteoff: TableInfo = TableInfo("stock_writeoff", _columnsStockWriteoff, _foreignKeysStockWriteoff, _indicesStockWriteoff)
            val _existingStockWriteoff: TableInfo = TableInfo.read(connection, "stock_writeoff")
            if (!_infoStockWriteoff.equals(_existingStockWriteoff)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |stock_writeoff(com.tn.rxindexpharmapos.data.local.StockWriteoffEntity).
                  | Expected:
                  |""".trimMargin() + _infoStockWriteoff + """
                  |
                  | Found:
                  |""".trimMargin() + _existingStockWriteoff)
            }
            // supplier is checked for four columns, no foreign keys and no indexes.
            val _columnsSupplier: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSupplier.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSupplier.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSupplier.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSupplier.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSupplier: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSupplier: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoSupplier: TableInfo = TableInfo("supplier", _columnsSupplier, _foreignKeysSupplier, _indicesSupplier)
            val _existingSupplier: TableInfo = TableInfo.read(connection, "supplier")
            if (!_infoSupplier.equals(_existingSupplier)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |supplier(com.tn.rxindexpharmapos.data.local.SupplierEntity).
                  | Expected:
                  |""".trimMargin() + _infoSupplier + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSupplier)
            }
            // purchase expects supplier_id as its one nullable column and no indexes.
            val _columnsPurchase: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsPurchase.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchase.put("supplier_id", TableInfo.Column("supplier_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchase.put("invoice_no", TableInfo.Column("invoice_no", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchase.put("total_paisa", TableInfo.Column("total_paisa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchase.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchase.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchase.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysPurchase: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesPurchase: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoPurchase: TableInfo = TableInfo("purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase)
            val _existingPurchase: TableInfo = TableInfo.read(connection, "purchase")
            if (!_infoPurchase.equals(_existingPurchase)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |purchase(com.tn.rxindexpharmapos.data.local.PurchaseEntity).
                  | Expected:
                  |""".trimMargin() + _infoPurchase + """
                  |
                  | Found:
                  |""".trimMargin() + _existingPurchase)
            }
            // purchase_item expects only index_purchase_item_purchase_id, so the product_id and
            // batch_id columns have no index of their own.
            val _columnsPurchaseItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsPurchaseItem.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchaseItem.put("purchase_id", TableInfo.Column("purchase_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchaseItem.put("product_id", TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchaseItem.put("batch_id", TableInfo.Column("batch_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchaseItem.put("qty_pc", TableInfo.Column("qty_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchaseItem.put("buy_paisa_pc", TableInfo.Column("buy_paisa_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsPurchaseItem.put("sell_paisa_pc", TableInfo.Column("sell_paisa_pc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysPurchaseItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesPurchaseItem: MutableSet<TableInfo.Index> = mutableSetOf()
            _indicesPurchaseItem.add(TableInfo.Index("index_purchase_item_purchase_id", false, listOf("purchase_id"), listOf("ASC")))
            val _infoPurchaseItem: TableInfo = TableInfo("purchase_item", _columnsPurchaseItem, _foreignKeysPurchaseItem, _indicesPurchaseItem)
            val _existingPurchaseItem: TableInfo = TableInfo.read(connection, "purchase_item")
            if (!_infoPurchaseItem.equals(_existingPurchaseItem)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |purchase_item(com.tn.rxindexpharmapos.data.local.PurchaseItemEntity).
                  | Expected:
                  |""".trimMargin() + _infoPurchaseItem + """
                  |
                  | Found:
                  |""".trimMargin() + _existingPurchaseItem)
            }
            // Here id is expected as INTEGER rather than TEXT; turning it into TEXT in one place
            // only would fail this check.
            val _columnsShop: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsShop.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsShop.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsShop.put("owner", TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsShop.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsShop.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsShop.put("license", TableInfo.Column("license", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsShop.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysShop: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesShop: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoShop: TableInfo = TableInfo("shop", _columnsShop, _foreignKeysShop, _indicesShop)
            val _existingShop: TableInfo = TableInfo.read(connection, "shop")
            if (!_infoShop.equals(_existingShop)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |shop(com.tn.rxindexpharmapos.data.local.ShopEntity).
                  | Expected:
                  |""".trimMargin() + _infoShop + """
                  |
                  | Found:
                  |""".trimMargin() + _existingShop)
            }
            // suggestion has no indexes and all columns NOT NULL, so the expected index set stays
            // empty.
            val _columnsSuggestion: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSuggestion.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("brand_name", TableInfo.Column("brand_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("generic_name", TableInfo.Column("generic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("strength", TableInfo.Column("strength", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("form", TableInfo.Column("form", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("maker", TableInfo.Column("maker", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSuggestion.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSuggestion: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSuggestion: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoSuggestion: TableInfo = TableInfo("suggestion", _columnsSuggestion, _foreignKeysSuggestion, _indicesSuggestion)
            val _existingSuggestion: TableInfo = TableInfo.read(connection, "suggestion")
            if (!_infoSuggestion.equals(_existingSuggestion)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |suggestion(com.tn.rxindexpharmapos.data.local.SuggestionEntity).
                  | Expected:
                  |""".trimMargin() + _infoSuggestion + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSuggestion)
            }
            // seq is the key at position 1. AUTOINCREMENT is not part of the compared TableInfo,
            // so this check does not catch its presence or absence.
            val _columnsOutbox: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsOutbox.put("seq", TableInfo.Column("seq", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("entity", TableInfo.Column("entity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("entity_id", TableInfo.Column("entity_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("op", TableInfo.Column("op", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsOutbox.put("last_error", TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoOutbox: TableInfo = TableInfo("outbox", _columnsOutbox, _foreignKeysOutbox, _indicesOutbox)
            val _existingOutbox: TableInfo = TableInfo.read(connection, "outbox")
            if (!_infoOutbox.equals(_existingOutbox)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |outbox(com.tn.rxindexpharmapos.data.local.OutboxEntity).
                  | Expected:
                  |""".trimMargin() + _infoOutbox + """
                  |
                  | Found:
                  |""".trimMargin() + _existingOutbox)
            }
            // sync_state expects its two TEXT columns, with entity as the key.
            val _columnsSyncState: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsSyncState.put("entity", TableInfo.Column("entity", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsSyncState.put("last_cursor", TableInfo.Column("last_cursor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysSyncState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesSyncState: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoSyncState: TableInfo = TableInfo("sync_state", _columnsSyncState, _foreignKeysSyncState, _indicesSyncState)
            val _existingSyncState: TableInfo = TableInfo.read(connection, "sync_state")
            if (!_infoSyncState.equals(_existingSyncState)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |sync_state(com.tn.rxindexpharmapos.data.local.SyncStateEntity).
                  | Expected:
                  |""".trimMargin() + _infoSyncState + """
                  |
                  | Found:
                  |""".trimMargin() + _existingSyncState)
            }
            // meta expects key as its primary key and value as a plain NOT NULL column.
            val _columnsMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsMeta.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsMeta.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesMeta: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoMeta: TableInfo = TableInfo("meta", _columnsMeta, _foreignKeysMeta, _indicesMeta)
            val _existingMeta: TableInfo = TableInfo.read(connection, "meta")
            if (!_infoMeta.equals(_existingMeta)) {
              return RoomOpenDelegate.ValidationResult(false, """
                  |meta(com.tn.rxindexpharmapos.data.local.MetaEntity).
                  | Expected:
                  |""".trimMargin() + _infoMeta + """
                  |
                  | Found:
                  |""".trimMargin() + _existingMeta)
            }
            // Reached only after all 19 tables have matched; a true result with a null message
            // lets Room finish opening the database.
            return RoomOpenDelegate.ValidationResult(true, null)
          }
        }
        return _openDelegate
      }

      /**
       * The shadow-table and view maps are empty, so the tracker watches the plain table names
       * passed to it and maps none to another table. A table left off this list would not trigger
       * observers when it changes.
       */
      protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // The 19 names match dropAllTables one for one; room_master_table is not watched.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "drug_master","drug_strip","product","batch","customer","ledger_entry","sale","sale_item","sale_return","sale_return_item","stock_writeoff","supplier","purchase","purchase_item","shop","suggestion","outbox","sync_state","meta")
      }

      /**
       * Each DAO interface is mapped to the list its implementation reports through
       * getRequiredConverters, which Room uses to check converter needs when the database is
       * built. Every DAO with an accessor below has an entry, including PosTxDao.
       */
      protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(DrugMasterDao::class, DrugMasterDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(DrugStripDao::class, DrugStripDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ProductDao::class, ProductDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(BatchDao::class, BatchDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CustomerDao::class, CustomerDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LedgerEntryDao::class, LedgerEntryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SaleDao::class, SaleDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SaleItemDao::class, SaleItemDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ReturnDao::class, ReturnDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(StockWriteoffDao::class, StockWriteoffDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SupplierDao::class, SupplierDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PurchaseDao::class, PurchaseDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PurchaseItemDao::class, PurchaseItemDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ShopDao::class, ShopDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SuggestionDao::class, SuggestionDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PosTxDao::class, PosTxDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(OutboxDao::class, OutboxDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SyncStateDao::class, SyncStateDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(MetaDao::class, MetaDao_Impl.getRequiredConverters())
        return _typeConvertersMap
      }

      /**
       * Returns an empty set: this database declares no auto-migration spec classes for Room to
       * instantiate.
       */
      public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
      }

      /**
       * Returns an empty list, so Room gets no automatic migrations from this class, and the specs
       * map passed in is not read.
       */
      public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
      }

      /**
       * Reading value builds the DAO on the first call and returns that same object on every later
       * call, so callers may call the accessor repeatedly without creating new DAOs.
       */
      public override fun drugMasterDao(): DrugMasterDao = _drugMasterDao.value

      public override fun drugStripDao(): DrugStripDao = _drugStripDao.value

      public override fun productDao(): ProductDao = _productDao.value

      public override fun batchDao(): BatchDao = _batchDao.value

      public override fun customerDao(): CustomerDao = _customerDao.value

      public override fun ledgerEntryDao(): LedgerEntryDao = _ledgerEntryDao.value

      /**
       * saleDao and saleItemDao return separate objects, so work that writes a sale together with
       * its items uses both.
       */
      public override fun saleDao(): SaleDao = _saleDao.value

      public override fun saleItemDao(): SaleItemDao = _saleItemDao.value

      public override fun returnDao(): ReturnDao = _returnDao.value

      public override fun stockWriteoffDao(): StockWriteoffDao = _stockWriteoffDao.value

      public override fun supplierDao(): SupplierDao = _supplierDao.value

      public override fun purchaseDao(): PurchaseDao = _purchaseDao.value

      public override fun purchaseItemDao(): PurchaseItemDao = _purchaseItemDao.value

      public override fun shopDao(): ShopDao = _shopDao.value

      public override fun suggestionDao(): SuggestionDao = _suggestionDao.value

      /**
       * Builds PosTxDao_Impl against this database on the first call, like the other accessors.
       */
      public override fun posTxDao(): PosTxDao = _posTxDao.value

      public override fun outboxDao(): OutboxDao = _outboxDao.value

      public override fun syncStateDao(): SyncStateDao = _syncStateDao.value

      /**
       * metaDao is the last accessor, and each of the 19 lazy fields above has exactly one.
       */
      public override fun metaDao(): MetaDao = _metaDao.value
    }

// The calls above use the Java names of two top-level functions: androidx.sqlite's execSQL and
// Room's dropFtsSyncTriggers. These keep those spellings working from Kotlin.
private object SQLite {
    /**
     * Passes the statement to the connection's execSQL extension, which runs it without returning
     * rows. An error raised by SQLite goes straight to the caller.
     */
    fun execSQL(connection: SQLiteConnection, sql: String) = connection.execSQL(sql)
}

/**
 * The DBUtil object exists only to host the single call below.
 */
private object DBUtil {
    /**
     * Passes the connection unchanged to androidx.room.util.dropFtsSyncTriggers and returns its
     * result.
     */
    fun dropFtsSyncTriggers(connection: SQLiteConnection) = androidx.room.util.dropFtsSyncTriggers(connection)
}
