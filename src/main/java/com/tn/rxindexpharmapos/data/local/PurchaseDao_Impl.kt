/*
 * Records purchases into the purchase table, insert only, with each call as one write transaction.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PurchaseDao_Impl(
  __db: RoomDatabase,
) : PurchaseDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPurchaseEntity: EntityInsertAdapter<PurchaseEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPurchaseEntity = PurchaseDaoImplInsertAdapter()
  }

  public override suspend fun insertOnce(row: PurchaseEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPurchaseEntity.insert(_connection, row)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * OR IGNORE drops a row that would break a uniqueness rule, without raising an error, so writing
 * the same purchase twice leaves the first row as it was.
 */
internal class PurchaseDaoImplInsertAdapter : EntityInsertAdapter<PurchaseEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `purchase` (`id`,`supplier_id`,`invoice_no`,`total_paisa`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseEntity) {
    statement.bindText(1, entity.id)
    // supplierId is optional, and a null one binds as SQL NULL.
    val _tmpSupplierId: String? = entity.supplierId
    if (_tmpSupplierId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpSupplierId)
    }
    statement.bindText(3, entity.invoiceNo)
    // The total is kept as a Long count of paisa.
    statement.bindLong(4, entity.totalPaisa)
    statement.bindLong(5, entity.createdAt)
    statement.bindLong(6, entity.updatedAt)
    statement.bindLong(7, entity.deleted.toLong())
  }
}
