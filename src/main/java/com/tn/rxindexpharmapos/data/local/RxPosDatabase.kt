package com.tn.rxindexpharmapos.data.local

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase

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
