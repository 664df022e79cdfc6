/*
 * Implements the supplier DAO on a Room database. It prepares SQL statements on connections from
 * performSuspending and maps result columns back to SupplierEntity. Writes go through an upsert
 * adapter built from an insert adapter and an update adapter. applyIfNewer opens a transaction and
 * runs the interface's default body, so its timestamp read and its upsert both happen inside that
 * transaction. Reads use read-only connections and close each statement in a finally block.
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
public class SupplierDao_Impl(
  __db: RoomDatabase,
) : SupplierDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfSupplierEntity: EntityUpsertAdapter<SupplierEntity>
  init {
    this.__db = __db
    // The upsert adapter tries the insert first and, on a primary-key conflict, falls back to the
    // update, so one call covers both new and existing ids.
    this.__upsertAdapterOfSupplierEntity = EntityUpsertAdapter<SupplierEntity>(SupplierDaoImplInsertAdapter(), SupplierDaoImplUpdateAdapter())
  }

  /**
   * The false and true arguments ask for a writable connection inside a transaction.
   */
  public override suspend fun upsert(row: SupplierEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfSupplierEntity.upsert(_connection, row)
  }

  public override suspend fun applyIfNewer(row: SupplierEntity): Unit =
      performInTransactionSuspending(__db) {
    // Delegates to the interface's default body, so the updatedAt check and the upsert share one
    // transaction.
    super@SupplierDao_Impl.applyIfNewer(row)
  }

  public override suspend fun updatedAt(id: String): Long? {
    val _sql: String = "SELECT updated_at FROM supplier WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun all(): List<SupplierEntity> {
    val _sql: String = "SELECT * FROM supplier WHERE deleted = 0 ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop, and a missing column
        // throws rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<SupplierEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          // deleted is read as a Long and narrowed to Int. Because of the query's filter, only
          // rows with 0 reach this point.
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _item = SupplierEntity(_tmpId,_tmpName,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because these queries use no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

internal class SupplierDaoImplInsertAdapter : EntityInsertAdapter<SupplierEntity>() {
  protected override fun createQuery(): String = "INSERT INTO `supplier` (`id`,`name`,`updated_at`,`deleted`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.updatedAt)
    statement.bindLong(4, entity.deleted.toLong())
  }
}

internal class SupplierDaoImplUpdateAdapter : EntityDeleteOrUpdateAdapter<SupplierEntity>() {
  protected override fun createQuery(): String = "UPDATE `supplier` SET `id` = ?,`name` = ?,`updated_at` = ?,`deleted` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.updatedAt)
    statement.bindLong(4, entity.deleted.toLong())
    // The id is bound a second time at position 5 to fill the WHERE clause, so the row is matched
    // by its id.
    statement.bindText(5, entity.id)
  }
}
