/*
 * Stores customers in the customer table through Room. One private reader, allOn, backs both the
 * one-shot all and the observeAll flow, so both give the same rows, sorted by name. Writes go
 * through an upsert adapter that pairs the insert and update adapters below. applyIfNewer runs the
 * CustomerDao default body inside a transaction.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CustomerDao_Impl(
  __db: RoomDatabase,
) : CustomerDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfCustomerEntity: EntityUpsertAdapter<CustomerEntity>
  init {
    this.__db = __db
    // Upsert means insert first, then update by id when the id is already taken.
    this.__upsertAdapterOfCustomerEntity = EntityUpsertAdapter<CustomerEntity>(CustomerDaoImplInsertAdapter(), CustomerDaoImplUpdateAdapter())
  }

  public override suspend fun upsert(row: CustomerEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfCustomerEntity.upsert(_connection, row)
  }

  public override suspend fun applyIfNewer(row: CustomerEntity): Unit =
      performInTransactionSuspending(__db) {
    super@CustomerDao_Impl.applyIfNewer(row)
  }

  public override suspend fun updatedAt(id: String): Long? =
      performSuspending(__db, true, false) { _connection -> longOrNull(_connection, "SELECT updated_at FROM customer WHERE id = ?", id) }

  /**
   * createFlow runs allOn again each time a write touches the customer table and emits the fresh
   * list.
   */
  public override fun observeAll(): Flow<List<CustomerEntity>> =
      createFlow(__db, false, arrayOf("customer")) { _connection -> allOn(_connection) }

  public override suspend fun all(): List<CustomerEntity> =
      performSuspending(__db, true, false) { _connection -> allOn(_connection) }

  private fun allOn(_connection: SQLiteConnection): List<CustomerEntity> {
    // Keeps only rows whose deleted flag is 0, and ORDER BY name gives them in name order.
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM customer WHERE deleted = 0 ORDER BY name")
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: MutableList<CustomerEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(CustomerEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfName),
          _stmt.getText(_columnIndexOfPhone), _stmt.getLong(_columnIndexOfUpdatedAt), _stmt.getLong(_columnIndexOfDeleted).toInt()))
      }
      // The list is returned inside try, so finally still closes the statement first.
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed, because every column is text or an integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * A plain INSERT fails on a taken id, and that failure is what the upsert adapter uses to switch
 * to the update.
 */
internal class CustomerDaoImplInsertAdapter : EntityInsertAdapter<CustomerEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `customer` (`id`,`name`,`phone`,`updated_at`,`deleted`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.phone)
    statement.bindLong(4, entity.updatedAt)
    statement.bindLong(5, entity.deleted.toLong())
  }
}

internal class CustomerDaoImplUpdateAdapter : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
  /**
   * Six placeholders are used, because id is written in SET and bound again in WHERE to pick the
   * row.
   */
  protected override fun createQuery(): String =
      "UPDATE `customer` SET `id` = ?,`name` = ?,`phone` = ?,`updated_at` = ?,`deleted` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.phone)
    statement.bindLong(4, entity.updatedAt)
    statement.bindLong(5, entity.deleted.toLong())
    // WHERE matches the entity's own id, so an update never moves a row to another id.
    statement.bindText(6, entity.id)
  }
}
