/*
 * Room DAO for sale returns. Two insert methods write return headers and return lines through
 * INSERT OR IGNORE adapters. The read methods run fixed SQL over sale_return, sale_return_item and
 * stock_writeoff. Each method hands its work to performSuspending on the shared database: reads
 * pass read-only true and transaction false, and inserts pass the opposite. Every query prepares
 * one statement, binds arguments from index 1, steps through the rows into Kotlin values, and
 * closes the statement in a finally block, so the statement is released even when reading a row
 * throws.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ReturnDao_Impl(
  __db: RoomDatabase,
) : ReturnDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertOnce call. The SQL comes from createQuery, and
   * the values come from bind.
   */
  private val __insertAdapterOfSaleReturnEntity: EntityInsertAdapter<SaleReturnEntity>

  private val __insertAdapterOfSaleReturnItemEntity: EntityInsertAdapter<SaleReturnItemEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfSaleReturnEntity = ReturnDaoImplInsertAdapter()
    this.__insertAdapterOfSaleReturnItemEntity = ReturnDaoImplItemInsertAdapter()
  }

  /**
   * A row whose id already exists is skipped without error, because the adapter uses INSERT OR
   * IGNORE. Calling this twice with the same row leaves one row.
   */
  public override suspend fun insertOnce(row: SaleReturnEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSaleReturnEntity.insert(_connection, row)
  }

  public override suspend fun insertItemOnce(row: SaleReturnItemEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSaleReturnItemEntity.insert(_connection, row)
  }

  public override suspend fun retNosForSale(saleId: String): List<String> {
    // Only returns that are not deleted are included, oldest first. A sale with no returns gives
    // an empty list.
    val _sql: String = "SELECT ret_no FROM sale_return WHERE sale_id = ? AND deleted = 0 ORDER BY created_at"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun returnedByItem(): List<ReturnedRow> {
    // Adds up the returned qty for each sale item across returns that are not deleted. Lines with
    // a null sale_item_id are dropped, so getText on column 0 never sees NULL. For example, lines
    // of qty 2 and 3 for the same item give one ReturnedRow with qty 5.
    val _sql: String =
        "SELECT ri.sale_item_id AS sale_item_id, SUM(ri.qty) AS qty\n           FROM sale_return_item ri JOIN sale_return r ON r.id = ri.return_id\n           WHERE r.deleted = 0 AND ri.sale_item_id IS NOT NULL\n           GROUP BY ri.sale_item_id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSaleItemId: Int = 0
        val _columnIndexOfQty: Int = 1
        val _result: MutableList<ReturnedRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReturnedRow
          val _tmpSaleItemId: String
          _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
          val _tmpQty: Int
          // SUM comes back as a Long and is narrowed to Int here.
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          _item = ReturnedRow(_tmpSaleItemId,_tmpQty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countSince(from: Long): Int {
    // The lower bound is inclusive, so a return created exactly at from is counted.
    val _sql: String =
        "SELECT COUNT(*) FROM sale_return WHERE deleted = 0 AND created_at >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        val _result: Int
        // COUNT(*) with no GROUP BY yields one row, so the else branch only gives 0 if no row
        // comes back.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun retNosSince(from: Long): List<String> {
    // There is no deleted filter and no ORDER BY here. Soft-deleted returns are listed too, in no
    // defined order.
    val _sql: String = "SELECT ret_no FROM sale_return WHERE created_at >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun amtSince(from: Long): Long {
    // Without COALESCE, an empty match would make SUM return NULL. With it, getLong reads 0.
    val _sql: String =
        "SELECT COALESCE(SUM(amt_paisa), 0) FROM sale_return WHERE deleted = 0 AND created_at >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        val _result: Long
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

  public override suspend fun profitCutBetween(from: Long, to: Long): Long {
    // Works over the half-open range created_at >= from and < to. A RESELL line counts its sale
    // value minus its cost (pieces times buy_paisa_pc). Any other cond counts the full qty times
    // unit_price_paisa. For example, RESELL qty 2 at 500 with 20 pieces at 30 gives 1000 - 600 =
    // 400, while the same line with cond DAMAGED gives 1000.
    val _sql: String =
        "SELECT COALESCE(SUM(CASE WHEN ri.cond = 'RESELL'\n                  THEN ri.qty * ri.unit_price_paisa - ri.pieces * ri.buy_paisa_pc\n                  ELSE ri.qty * ri.unit_price_paisa END), 0)\n           FROM sale_return_item ri JOIN sale_return r ON r.id = ri.return_id\n           WHERE r.deleted = 0 AND r.created_at >= ? AND r.created_at < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, to)
        val _result: Long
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

  public override suspend fun writeoffs(): List<WriteoffQueryRow> {
    // Merges DAMAGED return lines with stock_writeoff rows that are not deleted, newest first.
    // Column names come from the first SELECT, and the ORDER BY sorts the whole union. Return rows
    // take kind 'DAMAGED', ref ret_no and exp NULL. Write-off rows take their reason as kind, ref
    // '', unit 'pc', and pieces as qty.
    val _sql: String =
        "SELECT r.created_at AS created_at, ri.name AS name, ri.batch_no AS batch_no,\n                  ri.qty AS qty, ri.unit AS unit, r.ret_no AS ref,\n                  ri.pieces * ri.buy_paisa_pc AS value_paisa, 'DAMAGED' AS kind, NULL AS exp\n           FROM sale_return_item ri JOIN sale_return r ON r.id = ri.return_id\n           WHERE r.deleted = 0 AND ri.cond = 'DAMAGED'\n           UNION ALL\n           SELECT w.created_at, w.name, w.batch_no, w.pieces, 'pc', '',\n                  w.pieces * w.buy_paisa_pc, w.reason, w.exp\n           FROM stock_writeoff w\n           WHERE w.deleted = 0\n           ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These indexes follow the column order of the SELECT lists, so reordering the SQL means
        // changing these too.
        val _columnIndexOfCreatedAt: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfBatchNo: Int = 2
        val _columnIndexOfQty: Int = 3
        val _columnIndexOfUnit: Int = 4
        val _columnIndexOfRef: Int = 5
        val _columnIndexOfValuePaisa: Int = 6
        val _columnIndexOfKind: Int = 7
        val _columnIndexOfExp: Int = 8
        val _result: MutableList<WriteoffQueryRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: WriteoffQueryRow
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // batch_no can be NULL on return lines, so it is read as nullable.
          val _tmpBatchNo: String?
          if (_stmt.isNull(_columnIndexOfBatchNo)) {
            _tmpBatchNo = null
          } else {
            _tmpBatchNo = _stmt.getText(_columnIndexOfBatchNo)
          }
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpRef: String
          _tmpRef = _stmt.getText(_columnIndexOfRef)
          val _tmpValuePaisa: Long
          _tmpValuePaisa = _stmt.getLong(_columnIndexOfValuePaisa)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          // Always NULL for rows from the return-line branch of the union.
          val _tmpExp: String?
          if (_stmt.isNull(_columnIndexOfExp)) {
            _tmpExp = null
          } else {
            _tmpExp = _stmt.getText(_columnIndexOfExp)
          }
          _item =
              WriteoffQueryRow(_tmpCreatedAt,_tmpName,_tmpBatchNo,_tmpQty,_tmpUnit,_tmpRef,_tmpValuePaisa,_tmpKind,_tmpExp)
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
     * Empty because every entity field binds directly as text or long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

internal class ReturnDaoImplInsertAdapter : EntityInsertAdapter<SaleReturnEntity>() {
  /**
   * The 12 placeholders are bound by position in bind. Any column added here needs a matching bind
   * index.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `sale_return` (`id`,`ret_no`,`sale_id`,`customer_id`,`method`,`amt_paisa`,`reason`,`due_before_paisa`,`due_after_paisa`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Nullable columns (sale_id, customer_id, due_before_paisa, due_after_paisa) are bound as NULL
   * when the entity field is null, and the rest are bound as-is.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.retNo)
    val _tmpSaleId: String? = entity.saleId
    if (_tmpSaleId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpSaleId)
    }
    val _tmpCustomerId: String? = entity.customerId
    if (_tmpCustomerId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpCustomerId)
    }
    statement.bindText(5, entity.method)
    statement.bindLong(6, entity.amtPaisa)
    statement.bindText(7, entity.reason)
    val _tmpDueBeforePaisa: Long? = entity.dueBeforePaisa
    if (_tmpDueBeforePaisa == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpDueBeforePaisa)
    }
    val _tmpDueAfterPaisa: Long? = entity.dueAfterPaisa
    if (_tmpDueAfterPaisa == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpDueAfterPaisa)
    }
    statement.bindLong(10, entity.createdAt)
    statement.bindLong(11, entity.updatedAt)
    // deleted is stored as an integer. The read queries treat 0 as live.
    statement.bindLong(12, entity.deleted.toLong())
  }
}

internal class ReturnDaoImplItemInsertAdapter : EntityInsertAdapter<SaleReturnItemEntity>() {
  /**
   * A duplicate id is skipped silently, just as for the header table.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `sale_return_item` (`id`,`return_id`,`sale_item_id`,`product_id`,`name`,`qty`,`unit`,`unit_price_paisa`,`pieces`,`cond`,`batch_no`,`buy_paisa_pc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.returnId)
    val _tmpSaleItemId: String? = entity.saleItemId
    if (_tmpSaleItemId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpSaleItemId)
    }
    val _tmpProductId: String? = entity.productId
    if (_tmpProductId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpProductId)
    }
    statement.bindText(5, entity.name)
    // qty and pieces are Int fields widened to Long for SQLite.
    statement.bindLong(6, entity.qty.toLong())
    statement.bindText(7, entity.unit)
    statement.bindLong(8, entity.unitPricePaisa)
    statement.bindLong(9, entity.pieces.toLong())
    statement.bindText(10, entity.cond)
    val _tmpBatchNo: String? = entity.batchNo
    if (_tmpBatchNo == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpBatchNo)
    }
    statement.bindLong(12, entity.buyPaisaPc)
  }
}
