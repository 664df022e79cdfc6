/*
 * Writes purchase line items to the purchase_item table using one prepared INSERT OR IGNORE
 * statement on a Room connection. The constructor stores the database and builds a single insert
 * adapter. Each insertOnce call reuses that adapter inside a suspending write. The adapter
 * supplies the SQL text and binds the entity's seven fields in column order.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class PurchaseItemDao_Impl(
  __db: RoomDatabase,
) : PurchaseItemDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPurchaseItemEntity: EntityInsertAdapter<PurchaseItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPurchaseItemEntity = PurchaseItemDaoImplInsertAdapter()
  }

  /**
   * Runs as a non-read-only call inside a transaction, and hands the connection to the adapter.
   */
  public override suspend fun insertOnce(row: PurchaseItemEntity): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfPurchaseItemEntity.insert(_connection, row)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

internal class PurchaseItemDaoImplInsertAdapter : EntityInsertAdapter<PurchaseItemEntity>() {
  /**
   * A row that conflicts on a key is dropped without error, so repeating an insert leaves the
   * first row unchanged.
   */
  protected override fun createQuery(): String = "INSERT OR IGNORE INTO `purchase_item` (`id`,`purchase_id`,`product_id`,`batch_id`,`qty_pc`,`buy_paisa_pc`,`sell_paisa_pc`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.purchaseId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.batchId)
    // qtyPc is widened because integer parameters bind only through bindLong.
    statement.bindLong(5, entity.qtyPc.toLong())
    statement.bindLong(6, entity.buyPaisaPc)
    statement.bindLong(7, entity.sellPaisaPc)
  }
}
