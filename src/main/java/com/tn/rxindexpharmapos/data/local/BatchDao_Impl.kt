/*
 * Reads and writes the batch table on top of a RoomDatabase. upsert sends each row through one
 * upsert adapter inside a write transaction, and applyIfNewer runs the BatchDao default body
 * inside a transaction so its steps happen as one unit. Every list read goes through batches,
 * which binds the text arguments in order and hands the statement to readBatches. byProduct and
 * all keep only rows whose deleted flag is 0, while byId does not filter, so a row flagged deleted
 * is still found by its id.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BatchDao_Impl(
  __db: RoomDatabase,
) : BatchDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfBatchEntity: EntityUpsertAdapter<BatchEntity>
  init {
    this.__db = __db
    // The upsert adapter tries the insert first and falls back to the update when the row's key
    // already exists.
    this.__upsertAdapterOfBatchEntity = EntityUpsertAdapter<BatchEntity>(BatchDaoImplInsertAdapter(), BatchDaoImplUpdateAdapter())
  }

  public override suspend fun upsert(row: BatchEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfBatchEntity.upsert(_connection, row)
  }

  /**
   * super@BatchDao_Impl picks the BatchDao default body, and the transaction keeps every statement
   * it runs together, so no other write can land between them.
   */
  public override suspend fun applyIfNewer(row: BatchEntity): Unit =
      performInTransactionSuspending(__db) {
    super@BatchDao_Impl.applyIfNewer(row)
  }

  public override suspend fun updatedAt(id: String): Long? =
      performSuspending(__db, true, false) { _connection -> longOrNull(_connection, "SELECT updated_at FROM batch WHERE id = ?", id) }

  /**
   * Rows come back in ascending exp order, compared as the stored text.
   */
  public override suspend fun byProduct(productId: String): List<BatchEntity> =
      batches("SELECT * FROM batch WHERE product_id = ? AND deleted = 0 ORDER BY exp", productId)

  public override suspend fun byId(id: String): BatchEntity? =
      batches("SELECT * FROM batch WHERE id = ?", id).firstOrNull()

  public override suspend fun all(): List<BatchEntity> = batches("SELECT * FROM batch WHERE deleted = 0")

  private suspend fun batches(_sql: String, vararg args: String): List<BatchEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Placeholders are 1-based, so the first vararg binds to index 1.
      args.forEachIndexed { i, a -> _stmt.bindText(i + 1, a) }
      readBatches(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/** Every row of a `SELECT * FROM batch` statement. */
internal fun readBatches(_stmt: SQLiteStatement): List<BatchEntity> {
  // Columns are found by name, so the order SELECT * returns them in does not matter, and a
  // missing column throws.
  val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
  val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "product_id")
  val _columnIndexOfBatchNo: Int = getColumnIndexOrThrow(_stmt, "batch_no")
  val _columnIndexOfExp: Int = getColumnIndexOrThrow(_stmt, "exp")
  val _columnIndexOfQtyPc: Int = getColumnIndexOrThrow(_stmt, "qty_pc")
  val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
  val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
  val _result: MutableList<BatchEntity> = mutableListOf()
  while (_stmt.step()) {
    _result.add(BatchEntity(
      _stmt.getText(_columnIndexOfId),
      _stmt.getText(_columnIndexOfProductId),
      _stmt.getText(_columnIndexOfBatchNo),
      _stmt.getText(_columnIndexOfExp),
      _stmt.getLong(_columnIndexOfQtyPc).toInt(),
      _stmt.getLong(_columnIndexOfUpdatedAt),
      _stmt.getLong(_columnIndexOfDeleted).toInt(),
    ))
  }
  return _result
}
