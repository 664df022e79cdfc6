/*
 * Room's generated body for StockWriteoffDao. insertOnce opens a write transaction on the database
 * and hands its connection to an insert adapter. The adapter prepares an INSERT OR IGNORE into
 * stock_writeoff and binds the twelve fields of the row. A row that conflicts with one already
 * stored leaves the table unchanged and raises no error.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockWriteoffDao_Impl(
  __db: RoomDatabase,
) : StockWriteoffDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfStockWriteoffEntity: EntityInsertAdapter<StockWriteoffEntity>
  init {
    this.__db = __db
    // The adapter is built once with the DAO, so every insertOnce call reuses the same query text.
    this.__insertAdapterOfStockWriteoffEntity = StockWriteoffDaoImplInsertAdapter()
  }

  /**
   * The flags say the call is not read-only and runs inside a transaction.
   */
  public override suspend fun insertOnce(row: StockWriteoffEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfStockWriteoffEntity.insert(_connection, row)
  }

  public companion object {
    /**
     * No type converters are needed, because every column is bound directly as text or as a
     * number.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

internal class StockWriteoffDaoImplInsertAdapter : EntityInsertAdapter<StockWriteoffEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `stock_writeoff` (`id`,`product_id`,`batch_id`,`name`,`batch_no`,`exp`,`pieces`,`buy_paisa_pc`,`reason`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholders are 1-based and follow the column order in createQuery, so adding a column means
   * changing both lists in the same order.
   */
  protected override fun bind(statement: SQLiteStatement, entity: StockWriteoffEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.productId)
    statement.bindText(3, entity.batchId)
    statement.bindText(4, entity.name)
    statement.bindText(5, entity.batchNo)
    statement.bindText(6, entity.exp)
    statement.bindLong(7, entity.pieces.toLong())
    statement.bindLong(8, entity.buyPaisaPc)
    statement.bindText(9, entity.reason)
    statement.bindLong(10, entity.createdAt)
    statement.bindLong(11, entity.updatedAt)
    statement.bindLong(12, entity.deleted.toLong())
  }
}
