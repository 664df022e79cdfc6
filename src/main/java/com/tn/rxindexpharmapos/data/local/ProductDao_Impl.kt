/*
 * Reads and writes the product catalogue in the product table, and holds the small statement
 * helpers that the other DAOs in this package share. Reads share readProducts, which maps rows by
 * column name. allOn adds the deleted = 0 filter and brand order for both the one-shot all and the
 * observeAll flow. byId and updatedAt do not filter on deleted, so a product flagged deleted is
 * still found by its id. Writes use an upsert adapter, and applyIfNewer runs the ProductDao
 * default inside a transaction.
 */
package com.tn.rxindexpharmapos.data.local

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
public class ProductDao_Impl(
  __db: RoomDatabase,
) : ProductDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfProductEntity: EntityUpsertAdapter<ProductEntity>
  init {
    this.__db = __db
    // Upsert means insert first, then update when the key is already taken.
    this.__upsertAdapterOfProductEntity = EntityUpsertAdapter<ProductEntity>(ProductDaoImplInsertAdapter(), ProductDaoImplUpdateAdapter())
  }

  public override suspend fun upsert(row: ProductEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfProductEntity.upsert(_connection, row)
  }

  /**
   * Whatever the ProductDao default does runs as one transaction, so no other write can interleave
   * with it.
   */
  public override suspend fun applyIfNewer(row: ProductEntity): Unit =
      performInTransactionSuspending(__db) {
    super@ProductDao_Impl.applyIfNewer(row)
  }

  // Emits again whenever a write touches the product table.
  public override fun observeAll(): Flow<List<ProductEntity>> =
      createFlow(__db, false, arrayOf("product")) { _connection -> allOn(_connection) }

  public override suspend fun all(): List<ProductEntity> =
      performSuspending(__db, true, false) { _connection -> allOn(_connection) }

  /**
   * This read is not filtered on deleted, so a product flagged deleted still comes back here.
   */
  public override suspend fun byId(id: String): ProductEntity? {
    val _sql: String = "SELECT * FROM product WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        // firstOrNull gives null when no product has this id.
        readProducts(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updatedAt(id: String): Long? =
      performSuspending(__db, true, false) { _connection -> longOrNull(_connection, "SELECT updated_at FROM product WHERE id = ?", id) }

  private fun allOn(_connection: SQLiteConnection): List<ProductEntity> {
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM product WHERE deleted = 0 ORDER BY brand")
    try {
      return readProducts(_stmt)
    } finally {
      _stmt.close()
    }
  }

  /**
   * readProducts is shared by allOn and byId. It reads every row the statement yields, so callers
   * must bind their arguments before calling it.
   */
  private fun readProducts(_stmt: SQLiteStatement): List<ProductEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfDrugId: Int = getColumnIndexOrThrow(_stmt, "drug_id")
    val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
    val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
    val _columnIndexOfGeneric: Int = getColumnIndexOrThrow(_stmt, "generic")
    val _columnIndexOfMaker: Int = getColumnIndexOrThrow(_stmt, "maker")
    val _columnIndexOfForm: Int = getColumnIndexOrThrow(_stmt, "form")
    val _columnIndexOfSellPaisa: Int = getColumnIndexOrThrow(_stmt, "sell_paisa")
    val _columnIndexOfBuyPaisa: Int = getColumnIndexOrThrow(_stmt, "buy_paisa")
    val _columnIndexOfLowStockPc: Int = getColumnIndexOrThrow(_stmt, "low_stock_pc")
    val _columnIndexOfStripPc: Int = getColumnIndexOrThrow(_stmt, "strip_pc")
    val _columnIndexOfStripSet: Int = getColumnIndexOrThrow(_stmt, "strip_set")
    val _columnIndexOfBoxSize: Int = getColumnIndexOrThrow(_stmt, "box_size")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
    val _result: MutableList<ProductEntity> = mutableListOf()
    while (_stmt.step()) {
      // drug_id is the only column checked for NULL here. Prices stay as Long counts of paisa,
      // while stock and pack counts are narrowed to Int.
      _result.add(ProductEntity(
        _stmt.getText(_columnIndexOfId),
        if (_stmt.isNull(_columnIndexOfDrugId)) null else _stmt.getText(_columnIndexOfDrugId),
        _stmt.getText(_columnIndexOfBrand),
        _stmt.getText(_columnIndexOfStrength),
        _stmt.getText(_columnIndexOfGeneric),
        _stmt.getText(_columnIndexOfMaker),
        _stmt.getText(_columnIndexOfForm),
        _stmt.getLong(_columnIndexOfSellPaisa),
        _stmt.getLong(_columnIndexOfBuyPaisa),
        _stmt.getLong(_columnIndexOfLowStockPc).toInt(),
        _stmt.getLong(_columnIndexOfStripPc).toInt(),
        _stmt.getLong(_columnIndexOfStripSet).toInt(),
        _stmt.getLong(_columnIndexOfBoxSize).toInt(),
        _stmt.getLong(_columnIndexOfUpdatedAt),
        _stmt.getLong(_columnIndexOfDeleted).toInt(),
      ))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/** The first column of the first row as a Long; null for no row or a NULL value. */
internal fun longOrNull(_connection: SQLiteConnection, _sql: String, vararg args: String): Long? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    args.forEachIndexed { i, a -> _stmt.bindText(i + 1, a) }
    // Only the first row is read, which for COUNT or SUM is the whole answer. A NULL value gives
    // null rather than 0.
    return if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
  } finally {
    // finally closes the statement even when step or getLong throws.
    _stmt.close()
  }
}

/** The first column of the first row as text; null for no row or a NULL value. */
internal fun textOrNull(_connection: SQLiteConnection, _sql: String, vararg args: String): String? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    args.forEachIndexed { i, a -> _stmt.bindText(i + 1, a) }
    // The same rule as longOrNull applies: a missing key in meta and a NULL value both give null.
    return if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
  } finally {
    _stmt.close()
  }
}

/** Runs one writing statement with text arguments. */
internal fun execWith(_connection: SQLiteConnection, _sql: String, vararg args: String) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    args.forEachIndexed { i, a -> _stmt.bindText(i + 1, a) }
    // The single step runs the write, and the statement is closed even if the step throws.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
