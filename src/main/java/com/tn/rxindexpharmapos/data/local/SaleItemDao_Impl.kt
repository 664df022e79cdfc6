/*
 * Stores sale line items in the sale_item table and reads them back, either as SaleItemEntity rows
 * or as report figures joined with the sale table. Each query prepares one statement inside
 * performSuspending, binds its arguments by position starting at 1, steps through the rows into
 * Kotlin objects, and closes the statement in a finally block. Inserts go through one insert
 * adapter that is built in init and run on the same database. The report queries count only sales
 * whose deleted flag is 0 and filter on created_at using Long bounds supplied by the caller.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class SaleItemDao_Impl(
  __db: RoomDatabase,
) : SaleItemDao {
  private val __db: RoomDatabase

  /**
   * Built once and reused for every insert, so the INSERT text comes from a single place.
   */
  private val __insertAdapterOfSaleItemEntity: EntityInsertAdapter<SaleItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSaleItemEntity = SaleItemDaoImplInsertAdapter()
  }

  /**
   * Runs as a write (read-only false) inside a transaction. The adapter issues INSERT OR IGNORE,
   * so if the row breaks a key or constraint, SQLite skips it and the caller gets no exception.
   */
  public override suspend fun insertOnce(row: SaleItemEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSaleItemEntity.insert(_connection, row)
  }

  /**
   * Runs as a read with no transaction and returns an empty list when no line matches saleId.
   */
  public override suspend fun bySale(saleId: String): List<SaleItemEntity> {
    val _sql: String = "SELECT * FROM sale_item WHERE sale_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        // Column positions are looked up by name once, before the loop, so the column order of
        // SELECT * does not matter. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "sale_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "product_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfUnitPricePaisa: Int = getColumnIndexOrThrow(_stmt, "unit_price_paisa")
        val _columnIndexOfPieces: Int = getColumnIndexOrThrow(_stmt, "pieces")
        val _columnIndexOfBuyPaisaPc: Int = getColumnIndexOrThrow(_stmt, "buy_paisa_pc")
        val _result: MutableList<SaleItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQty: Int
          // The integer is read as Long and narrowed to Int, so a stored value outside the Int
          // range would wrap.
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpUnitPricePaisa: Long
          _tmpUnitPricePaisa = _stmt.getLong(_columnIndexOfUnitPricePaisa)
          val _tmpPieces: Int
          _tmpPieces = _stmt.getLong(_columnIndexOfPieces).toInt()
          val _tmpBuyPaisaPc: Long
          _tmpBuyPaisaPc = _stmt.getLong(_columnIndexOfBuyPaisaPc)
          val _item: SaleItemEntity = SaleItemEntity(_tmpId,_tmpSaleId,_tmpProductId,_tmpName,_tmpQty,_tmpUnit,_tmpUnitPricePaisa,_tmpPieces,_tmpBuyPaisaPc)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds one placeholder per id. For example, three ids produce "sale_id IN (?,?,?)". Each
   * matching row comes back once, even if an id is listed twice.
   */
  public override suspend fun bySales(saleIds: List<String>): List<SaleItemEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM sale_item WHERE sale_id IN (")
    val _inputSize: Int = saleIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Arguments are bound in list order, starting at index 1, so each placeholder gets the id
        // at the same position.
        for (_item: String in saleIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "sale_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "product_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfUnitPricePaisa: Int = getColumnIndexOrThrow(_stmt, "unit_price_paisa")
        val _columnIndexOfPieces: Int = getColumnIndexOrThrow(_stmt, "pieces")
        val _columnIndexOfBuyPaisaPc: Int = getColumnIndexOrThrow(_stmt, "buy_paisa_pc")
        val _result: MutableList<SaleItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpUnitPricePaisa: Long
          _tmpUnitPricePaisa = _stmt.getLong(_columnIndexOfUnitPricePaisa)
          val _tmpPieces: Int
          _tmpPieces = _stmt.getLong(_columnIndexOfPieces).toInt()
          val _tmpBuyPaisaPc: Long
          _tmpBuyPaisaPc = _stmt.getLong(_columnIndexOfBuyPaisaPc)
          val _item_1: SaleItemEntity = SaleItemEntity(_tmpId,_tmpSaleId,_tmpProductId,_tmpName,_tmpQty,_tmpUnit,_tmpUnitPricePaisa,_tmpPieces,_tmpBuyPaisaPc)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the total margin, revenue minus cost, for sales in the half-open range from <=
   * created_at < to. Each line adds qty × unit_price_paisa − pieces × buy_paisa_pc. For example,
   * qty 2 at 1500 plus pieces 20 at 120 gives 3000 − 2400 = 600.
   */
  public override suspend fun marginBetween(from: Long, to: Long): Long {
    val _sql: String =
        """
        |SELECT COALESCE(SUM(si.qty * si.unit_price_paisa - si.pieces * si.buy_paisa_pc), 0)
        |           FROM sale_item si JOIN sale s ON s.id = si.sale_id
        |           WHERE s.deleted = 0 AND s.created_at >= ? AND s.created_at < ?
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, to)
        val _result: Long
        // An aggregate with no GROUP BY yields exactly one row. The else branch to 0 only covers a
        // step that returns no row.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Totals quantity and value per line-item name for sales from `from` onward and keeps the first
   * `limit` rows by quantity, highest first. Lines from different products that share a name are
   * merged into one row, and rows with equal quantity have no set order between them.
   */
  public override suspend fun topSellers(from: Long, limit: Int): List<TopSellerRow> {
    val _sql: String =
        """
        |SELECT si.name AS name, SUM(si.qty) AS qty, SUM(si.qty * si.unit_price_paisa) AS value_paisa
        |           FROM sale_item si JOIN sale s ON s.id = si.sale_id
        |           WHERE s.deleted = 0 AND s.created_at >= ?
        |           GROUP BY si.name ORDER BY qty DESC LIMIT ?
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are read by fixed position, so these indexes must follow the SELECT order: name,
        // qty, value_paisa.
        val _columnIndexOfName: Int = 0
        val _columnIndexOfQty: Int = 1
        val _columnIndexOfValuePaisa: Int = 2
        val _result: MutableList<TopSellerRow> = mutableListOf()
        while (_stmt.step()) {
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQty: Int
          // SUM(si.qty) comes back as a 64-bit integer and is narrowed to Int.
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpValuePaisa: Long
          _tmpValuePaisa = _stmt.getLong(_columnIndexOfValuePaisa)
          val _item: TopSellerRow = TopSellerRow(_tmpName,_tmpQty,_tmpValuePaisa)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums the pieces sold per product for sales from `from` onward, one row per product_id. Lines
   * with no product are dropped in SQL.
   */
  public override suspend fun piecesSoldSince(from: Long): List<PiecesSoldRow> {
    val _sql: String =
        """
        |SELECT si.product_id AS product_id, SUM(si.pieces) AS pieces
        |           FROM sale_item si JOIN sale s ON s.id = si.sale_id
        |           WHERE s.deleted = 0 AND s.created_at >= ? AND si.product_id IS NOT NULL
        |           GROUP BY si.product_id
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        val _columnIndexOfProductId: Int = 0
        val _columnIndexOfPieces: Int = 1
        val _result: MutableList<PiecesSoldRow> = mutableListOf()
        while (_stmt.step()) {
          val _tmpProductId: String
          // getText is read without a null check; the IS NOT NULL filter and GROUP BY key make
          // sure a value is present.
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpPieces: Int
          _tmpPieces = _stmt.getLong(_columnIndexOfPieces).toInt()
          val _item: PiecesSoldRow = PiecesSoldRow(_tmpProductId,_tmpPieces)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Binds a SaleItemEntity to the nine placeholders of the INSERT. The bind indexes 1 to 9 must keep
 * the same order as the column list in createQuery.
 */
internal class SaleItemDaoImplInsertAdapter : EntityInsertAdapter<SaleItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `sale_item` (`id`,`sale_id`,`product_id`,`name`,`qty`,`unit`,`unit_price_paisa`,`pieces`,`buy_paisa_pc`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    val _tmpProductId: String? = entity.productId
    // A null productId is written as SQL NULL with bindNull, matching the isNull check used when
    // reading.
    if (_tmpProductId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpProductId)
    }
    statement.bindText(4, entity.name)
    // Int fields such as qty and pieces are widened to Long, because binding works only with
    // 64-bit integers.
    statement.bindLong(5, entity.qty.toLong())
    statement.bindText(6, entity.unit)
    statement.bindLong(7, entity.unitPricePaisa)
    statement.bindLong(8, entity.pieces.toLong())
    statement.bindLong(9, entity.buyPaisaPc)
  }
}
