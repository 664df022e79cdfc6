package com.tn.rxindexpharmapos.data.local

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Changing any entity or column requires raising `version` and supplying a matching migration.
 * With `exportSchema`, Room writes each version's schema to the configured schema location.
 */
@Database(
    entities = [
        DrugMasterEntity::class,
        DrugStripEntity::class,
        ProductEntity::class,
        BatchEntity::class,
        CustomerEntity::class,
        LedgerEntryEntity::class,
        SaleEntity::class,
        SaleItemEntity::class,
        SaleReturnEntity::class,
        SaleReturnItemEntity::class,
        StockWriteoffEntity::class,
        SupplierEntity::class,
        PurchaseEntity::class,
        PurchaseItemEntity::class,
        ShopEntity::class,
        SuggestionEntity::class,
        OutboxEntity::class,
        SyncStateEntity::class,
        MetaEntity::class,
    ],
    version = 6,
    exportSchema = true,
)
/**
 * This tells Room which object builds the database, so instantiation does not depend on
 * reflection.
 */
@ConstructedBy(RxPosDatabaseConstructor::class)
abstract class RxPosDatabase : RoomDatabase() {
    abstract fun drugMasterDao(): DrugMasterDao

    abstract fun drugStripDao(): DrugStripDao

    abstract fun productDao(): ProductDao

    abstract fun batchDao(): BatchDao

    abstract fun customerDao(): CustomerDao

    abstract fun ledgerEntryDao(): LedgerEntryDao

    abstract fun saleDao(): SaleDao

    abstract fun saleItemDao(): SaleItemDao

    abstract fun returnDao(): ReturnDao

    abstract fun stockWriteoffDao(): StockWriteoffDao

    abstract fun supplierDao(): SupplierDao

    abstract fun purchaseDao(): PurchaseDao

    abstract fun purchaseItemDao(): PurchaseItemDao

    abstract fun shopDao(): ShopDao

    abstract fun suggestionDao(): SuggestionDao

    abstract fun posTxDao(): PosTxDao

    abstract fun outboxDao(): OutboxDao

    abstract fun syncStateDao(): SyncStateDao

    abstract fun metaDao(): MetaDao
}

/**
 * Forward-only schema migrations. v2 adds the credit columns on `sale` plus the
 * `sale_return` and `sale_return_item` tables. Existing sales start with credit 0.
 */
val MIGRATION_1_2: Migration =
    object : Migration(1, 2) {
        // Room checks the migrated schema against the entities, so column types, nullability,
        // defaults and index names here must match them exactly.
        override fun migrate(connection: SQLiteConnection) {
            // sale: credit columns.
            connection.execSQL("ALTER TABLE sale ADD COLUMN credit_paisa INTEGER NOT NULL DEFAULT 0")
            // SQLite needs a DEFAULT to add a NOT NULL column to existing rows. credit_ref is
            // nullable, so old sales get NULL here and 0 credit above.
            connection.execSQL("ALTER TABLE sale ADD COLUMN credit_ref TEXT")
            // sale_return: one row per return.
            connection.execSQL(
                """CREATE TABLE IF NOT EXISTS sale_return (
               id TEXT NOT NULL PRIMARY KEY, ret_no TEXT NOT NULL, sale_id TEXT, customer_id TEXT,
               method TEXT NOT NULL, amt_paisa INTEGER NOT NULL, reason TEXT NOT NULL,
               due_before_paisa INTEGER, due_after_paisa INTEGER,
               created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL, deleted INTEGER NOT NULL)""",
            )
            // IF NOT EXISTS keeps these statements harmless when the index is already present.
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_sale_return_created_at ON sale_return (created_at)")
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_sale_return_sale_id ON sale_return (sale_id)")
            // sale_return_item: the lines of a return.
            connection.execSQL(
                """CREATE TABLE IF NOT EXISTS sale_return_item (
               id TEXT NOT NULL PRIMARY KEY, return_id TEXT NOT NULL, sale_item_id TEXT, product_id TEXT,
               name TEXT NOT NULL, qty INTEGER NOT NULL, unit TEXT NOT NULL,
               unit_price_paisa INTEGER NOT NULL, pieces INTEGER NOT NULL, cond TEXT NOT NULL,
               batch_no TEXT, buy_paisa_pc INTEGER NOT NULL)""",
            )
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_sale_return_item_return_id ON sale_return_item (return_id)")
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_sale_return_item_sale_item_id ON sale_return_item (sale_item_id)")
        }
    }

/**
 * v3 — one new table, `stock_writeoff`, recording stock written off from a batch,
 * indexed by created_at and batch_id.
 */
val MIGRATION_2_3: Migration =
    object : Migration(2, 3) {
        override fun migrate(connection: SQLiteConnection) {
            connection.execSQL(
                """CREATE TABLE IF NOT EXISTS stock_writeoff (
               id TEXT NOT NULL PRIMARY KEY, product_id TEXT NOT NULL, batch_id TEXT NOT NULL,
               name TEXT NOT NULL, batch_no TEXT NOT NULL, exp TEXT NOT NULL, pieces INTEGER NOT NULL,
               buy_paisa_pc INTEGER NOT NULL, reason TEXT NOT NULL,
               created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL, deleted INTEGER NOT NULL)""",
            )
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_stock_writeoff_created_at ON stock_writeoff (created_at)")
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_stock_writeoff_batch_id ON stock_writeoff (batch_id)")
        }
    }

/**
 * v4 — per-product strip size: new column `strip_pc` on `product` (pieces per strip).
 * The SQL DEFAULT backfills pre-v4 rows to 10.
 */
val MIGRATION_3_4: Migration =
    object : Migration(3, 4) {
        override fun migrate(connection: SQLiteConnection) {
            connection.execSQL("ALTER TABLE product ADD COLUMN strip_pc INTEGER NOT NULL DEFAULT 10")
        }
    }

/**
 * v5 — `strip_set` flag on `product` (0/1) marking a deliberately set strip size. Rows whose
 * strip size differs from the default 10 get strip_set=1; the rest stay 0. Also adds the
 * `drug_strip` table (strip size per drug_id).
 */
val MIGRATION_4_5: Migration =
    object : Migration(4, 5) {
        override fun migrate(connection: SQLiteConnection) {
            // The column must exist before the backfill below. A product at 15 pieces per strip
            // gets strip_set=1. One at 10 stays 0 even if that size was chosen on purpose, since
            // v4 backfilled every older row to 10.
            connection.execSQL("ALTER TABLE product ADD COLUMN strip_set INTEGER NOT NULL DEFAULT 0")
            // Backfill: any non-default strip was an explicit per-product choice.
            connection.execSQL("UPDATE product SET strip_set = 1 WHERE strip_pc != 10")
            // drug_id is the primary key, so each drug holds one strip size. The table starts
            // empty.
            connection.execSQL(
                "CREATE TABLE IF NOT EXISTS drug_strip (drug_id TEXT NOT NULL, strip_pc INTEGER NOT NULL, " +
                    "PRIMARY KEY(drug_id))",
            )
        }
    }

/**
 * v6 — per-product stored `product.box_size`; existing rows default to 0.
 */
val MIGRATION_5_6: Migration =
    object : Migration(5, 6) {
        override fun migrate(connection: SQLiteConnection) {
            connection.execSQL("ALTER TABLE product ADD COLUMN box_size INTEGER NOT NULL DEFAULT 0")
        }
    }

/**
 * Room picks migrations by start and end version and chains them, so a v1 file runs all five in
 * turn. A missing step makes opening fail.
 */
val ALL_MIGRATIONS: Array<Migration> =
    arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
