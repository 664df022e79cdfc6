/*
 * Implements SaleDao on a Room database: one write path that inserts a sale through an insert
 * adapter, and several read queries over the sale table that return mapped SaleEntity lists or
 * aggregate rows. Each method runs its work inside performSuspending, which supplies a connection.
 * On that connection it prepares a SQLiteStatement, binds the 1-based parameters, steps through
 * the rows and closes the statement in finally. Most reads skip rows whose deleted column is
 * nonzero. Row mapping looks up columns by name and passes 18 values to the SaleEntity constructor
 * by position. The only shared state is the database handle and the adapter, both set once in
 * init.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class SaleDao_Impl(
  __db: RoomDatabase,
) : SaleDao {
  /**
   * Handle passed to every performSuspending call; it is assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT OR IGNORE statement text and the binding logic for the sale table; created
   * once and reused by every insertOnce call.
   */
  private val __insertAdapterOfSaleEntity: EntityInsertAdapter<SaleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSaleEntity = SaleDaoImplInsertAdapter()
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction. Because the adapter uses INSERT OR
   * IGNORE, a row that breaks a constraint such as a duplicate primary key is skipped without an
   * exception. The method returns Unit, so the caller cannot tell whether a row was written.
   */
  public override suspend fun insertOnce(row: SaleEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSaleEntity.insert(_connection, row)
  }

  /**
   * Returns non-deleted sales with created_at at or after fromMillis, newest first. The bound is
   * inclusive, so a sale created exactly at fromMillis is included. The list is empty when nothing
   * matches.
   */
  public override suspend fun since(fromMillis: Long): List<SaleEntity> {
    val _sql: String =
        "SELECT * FROM sale WHERE created_at >= ? AND deleted = 0 ORDER BY created_at DESC"
    // Read-only and outside a transaction (the flags are false, true), since this single SELECT
    // changes nothing.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameter indexes are 1-based; index 1 is the only placeholder, the created_at lower
        // bound.
        _stmt.bindLong(_argIndex, fromMillis)
        // getColumnIndexOrThrow fails at once if a column is missing from the result, rather than
        // reading the wrong position later. Lookups happen once per query, not once per row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceNo: Int = getColumnIndexOrThrow(_stmt, "invoice_no")
        val _columnIndexOfSubPaisa: Int = getColumnIndexOrThrow(_stmt, "sub_paisa")
        val _columnIndexOfDiscPaisa: Int = getColumnIndexOrThrow(_stmt, "disc_paisa")
        val _columnIndexOfTotalPaisa: Int = getColumnIndexOrThrow(_stmt, "total_paisa")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfTrx: Int = getColumnIndexOrThrow(_stmt, "trx")
        val _columnIndexOfReceivedPaisa: Int = getColumnIndexOrThrow(_stmt, "received_paisa")
        val _columnIndexOfChangePaisa: Int = getColumnIndexOrThrow(_stmt, "change_paisa")
        val _columnIndexOfCashPartPaisa: Int = getColumnIndexOrThrow(_stmt, "cash_part_paisa")
        val _columnIndexOfDuePaisa: Int = getColumnIndexOrThrow(_stmt, "due_paisa")
        val _columnIndexOfCreditPaisa: Int = getColumnIndexOrThrow(_stmt, "credit_paisa")
        val _columnIndexOfCreditRef: Int = getColumnIndexOrThrow(_stmt, "credit_ref")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customer_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<SaleEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, so an empty result
        // skips the loop and returns an empty list.
        while (_stmt.step()) {
          val _item: SaleEntity
          val _tmpId: String
          // id, invoice_no and method are read with getText and no isNull check, which matches
          // their non-null String types in the constructor call.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceNo: String
          _tmpInvoiceNo = _stmt.getText(_columnIndexOfInvoiceNo)
          val _tmpSubPaisa: Long
          _tmpSubPaisa = _stmt.getLong(_columnIndexOfSubPaisa)
          val _tmpDiscPaisa: Long
          _tmpDiscPaisa = _stmt.getLong(_columnIndexOfDiscPaisa)
          val _tmpTotalPaisa: Long
          _tmpTotalPaisa = _stmt.getLong(_columnIndexOfTotalPaisa)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpChannel: String?
          if (_stmt.isNull(_columnIndexOfChannel)) {
            _tmpChannel = null
          } else {
            _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          }
          val _tmpTrx: String?
          if (_stmt.isNull(_columnIndexOfTrx)) {
            _tmpTrx = null
          } else {
            _tmpTrx = _stmt.getText(_columnIndexOfTrx)
          }
          val _tmpReceivedPaisa: Long
          _tmpReceivedPaisa = _stmt.getLong(_columnIndexOfReceivedPaisa)
          val _tmpChangePaisa: Long
          _tmpChangePaisa = _stmt.getLong(_columnIndexOfChangePaisa)
          val _tmpCashPartPaisa: Long
          _tmpCashPartPaisa = _stmt.getLong(_columnIndexOfCashPartPaisa)
          val _tmpDuePaisa: Long
          _tmpDuePaisa = _stmt.getLong(_columnIndexOfDuePaisa)
          val _tmpCreditPaisa: Long
          _tmpCreditPaisa = _stmt.getLong(_columnIndexOfCreditPaisa)
          val _tmpCreditRef: String?
          if (_stmt.isNull(_columnIndexOfCreditRef)) {
            _tmpCreditRef = null
          } else {
            _tmpCreditRef = _stmt.getText(_columnIndexOfCreditRef)
          }
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          // deleted is stored as an integer and read as Long, then narrowed to the entity's Int
          // field.
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          // Arguments go in by position, so they must follow SaleEntity's parameter order.
          // Swapping two same-typed fields in the entity, for example two Long paisa amounts,
          // would compile and silently swap their values.
          _item =
              SaleEntity(_tmpId,_tmpInvoiceNo,_tmpSubPaisa,_tmpDiscPaisa,_tmpTotalPaisa,_tmpMethod,_tmpChannel,_tmpTrx,_tmpReceivedPaisa,_tmpChangePaisa,_tmpCashPartPaisa,_tmpDuePaisa,_tmpCreditPaisa,_tmpCreditRef,_tmpCustomerId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs on both normal return and exception, so a failure during mapping does not leak the
        // prepared statement.
        _stmt.close()
      }
    }
  }

  /**
   * Half-open window: created_at >= from and < to. With from = 1000 and to = 2000, a sale at 1000
   * is included and one at 2000 is not, so back-to-back windows never count a sale twice. Results
   * come newest first and are capped at limit rows.
   */
  public override suspend fun between(
    from: Long,
    to: Long,
    limit: Int,
  ): List<SaleEntity> {
    val _sql: String =
        "SELECT * FROM sale WHERE deleted = 0 AND created_at >= ? AND created_at < ?\n           ORDER BY created_at DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding order follows the placeholders in the SQL: 1 is the lower bound, 2 is the
        // exclusive upper bound, 3 is LIMIT.
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, to)
        _argIndex = 3
        // limit is widened to Long for binding. In SQLite, LIMIT 0 returns no rows and a negative
        // LIMIT means no upper bound.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceNo: Int = getColumnIndexOrThrow(_stmt, "invoice_no")
        val _columnIndexOfSubPaisa: Int = getColumnIndexOrThrow(_stmt, "sub_paisa")
        val _columnIndexOfDiscPaisa: Int = getColumnIndexOrThrow(_stmt, "disc_paisa")
        val _columnIndexOfTotalPaisa: Int = getColumnIndexOrThrow(_stmt, "total_paisa")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfTrx: Int = getColumnIndexOrThrow(_stmt, "trx")
        val _columnIndexOfReceivedPaisa: Int = getColumnIndexOrThrow(_stmt, "received_paisa")
        val _columnIndexOfChangePaisa: Int = getColumnIndexOrThrow(_stmt, "change_paisa")
        val _columnIndexOfCashPartPaisa: Int = getColumnIndexOrThrow(_stmt, "cash_part_paisa")
        val _columnIndexOfDuePaisa: Int = getColumnIndexOrThrow(_stmt, "due_paisa")
        val _columnIndexOfCreditPaisa: Int = getColumnIndexOrThrow(_stmt, "credit_paisa")
        val _columnIndexOfCreditRef: Int = getColumnIndexOrThrow(_stmt, "credit_ref")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customer_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<SaleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceNo: String
          _tmpInvoiceNo = _stmt.getText(_columnIndexOfInvoiceNo)
          val _tmpSubPaisa: Long
          _tmpSubPaisa = _stmt.getLong(_columnIndexOfSubPaisa)
          val _tmpDiscPaisa: Long
          _tmpDiscPaisa = _stmt.getLong(_columnIndexOfDiscPaisa)
          val _tmpTotalPaisa: Long
          _tmpTotalPaisa = _stmt.getLong(_columnIndexOfTotalPaisa)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpChannel: String?
          if (_stmt.isNull(_columnIndexOfChannel)) {
            _tmpChannel = null
          } else {
            _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          }
          val _tmpTrx: String?
          if (_stmt.isNull(_columnIndexOfTrx)) {
            _tmpTrx = null
          } else {
            _tmpTrx = _stmt.getText(_columnIndexOfTrx)
          }
          val _tmpReceivedPaisa: Long
          _tmpReceivedPaisa = _stmt.getLong(_columnIndexOfReceivedPaisa)
          val _tmpChangePaisa: Long
          _tmpChangePaisa = _stmt.getLong(_columnIndexOfChangePaisa)
          val _tmpCashPartPaisa: Long
          _tmpCashPartPaisa = _stmt.getLong(_columnIndexOfCashPartPaisa)
          val _tmpDuePaisa: Long
          _tmpDuePaisa = _stmt.getLong(_columnIndexOfDuePaisa)
          val _tmpCreditPaisa: Long
          _tmpCreditPaisa = _stmt.getLong(_columnIndexOfCreditPaisa)
          val _tmpCreditRef: String?
          if (_stmt.isNull(_columnIndexOfCreditRef)) {
            _tmpCreditRef = null
          } else {
            _tmpCreditRef = _stmt.getText(_columnIndexOfCreditRef)
          }
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _item =
              SaleEntity(_tmpId,_tmpInvoiceNo,_tmpSubPaisa,_tmpDiscPaisa,_tmpTotalPaisa,_tmpMethod,_tmpChannel,_tmpTrx,_tmpReceivedPaisa,_tmpChangePaisa,_tmpCashPartPaisa,_tmpDuePaisa,_tmpCreditPaisa,_tmpCreditRef,_tmpCustomerId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds non-deleted sales whose invoice number or customer name contains q, or whose customer
   * phone, with dashes and spaces removed, contains digits. Returns at most 100 rows, newest
   * first.
   */
  public override suspend fun search(q: String, digits: String): List<SaleEntity> {
    val _sql: String =
        "SELECT s.* FROM sale s LEFT JOIN customer c ON c.id = s.customer_id\n           WHERE s.deleted = 0 AND (\n                 s.invoice_no LIKE '%' || ? || '%'\n              OR c.name LIKE '%' || ? || '%'\n              OR (? != '' AND REPLACE(REPLACE(c.phone, '-', ''), ' ', '') LIKE '%' || ? || '%'))\n           ORDER BY s.created_at DESC LIMIT 100"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // q fills both placeholders 1 and 2, the invoice_no test and the c.name test, because each
        // ? is bound separately.
        _stmt.bindText(_argIndex, q)
        _argIndex = 2
        _stmt.bindText(_argIndex, q)
        _argIndex = 3
        // digits fills placeholder 3 for the != '' guard and placeholder 4 for the phone LIKE. The
        // guard stops an empty digits from turning into '%%' and matching every phone. With digits
        // 0171, the phone 017-1 234 becomes 0171234 and matches.
        _stmt.bindText(_argIndex, digits)
        _argIndex = 4
        _stmt.bindText(_argIndex, digits)
        // Names are looked up without the s. prefix because s.* returns the plain sale column
        // names.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceNo: Int = getColumnIndexOrThrow(_stmt, "invoice_no")
        val _columnIndexOfSubPaisa: Int = getColumnIndexOrThrow(_stmt, "sub_paisa")
        val _columnIndexOfDiscPaisa: Int = getColumnIndexOrThrow(_stmt, "disc_paisa")
        val _columnIndexOfTotalPaisa: Int = getColumnIndexOrThrow(_stmt, "total_paisa")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfTrx: Int = getColumnIndexOrThrow(_stmt, "trx")
        val _columnIndexOfReceivedPaisa: Int = getColumnIndexOrThrow(_stmt, "received_paisa")
        val _columnIndexOfChangePaisa: Int = getColumnIndexOrThrow(_stmt, "change_paisa")
        val _columnIndexOfCashPartPaisa: Int = getColumnIndexOrThrow(_stmt, "cash_part_paisa")
        val _columnIndexOfDuePaisa: Int = getColumnIndexOrThrow(_stmt, "due_paisa")
        val _columnIndexOfCreditPaisa: Int = getColumnIndexOrThrow(_stmt, "credit_paisa")
        val _columnIndexOfCreditRef: Int = getColumnIndexOrThrow(_stmt, "credit_ref")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customer_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<SaleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceNo: String
          _tmpInvoiceNo = _stmt.getText(_columnIndexOfInvoiceNo)
          val _tmpSubPaisa: Long
          _tmpSubPaisa = _stmt.getLong(_columnIndexOfSubPaisa)
          val _tmpDiscPaisa: Long
          _tmpDiscPaisa = _stmt.getLong(_columnIndexOfDiscPaisa)
          val _tmpTotalPaisa: Long
          _tmpTotalPaisa = _stmt.getLong(_columnIndexOfTotalPaisa)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpChannel: String?
          if (_stmt.isNull(_columnIndexOfChannel)) {
            _tmpChannel = null
          } else {
            _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          }
          val _tmpTrx: String?
          if (_stmt.isNull(_columnIndexOfTrx)) {
            _tmpTrx = null
          } else {
            _tmpTrx = _stmt.getText(_columnIndexOfTrx)
          }
          val _tmpReceivedPaisa: Long
          _tmpReceivedPaisa = _stmt.getLong(_columnIndexOfReceivedPaisa)
          val _tmpChangePaisa: Long
          _tmpChangePaisa = _stmt.getLong(_columnIndexOfChangePaisa)
          val _tmpCashPartPaisa: Long
          _tmpCashPartPaisa = _stmt.getLong(_columnIndexOfCashPartPaisa)
          val _tmpDuePaisa: Long
          _tmpDuePaisa = _stmt.getLong(_columnIndexOfDuePaisa)
          val _tmpCreditPaisa: Long
          _tmpCreditPaisa = _stmt.getLong(_columnIndexOfCreditPaisa)
          val _tmpCreditRef: String?
          if (_stmt.isNull(_columnIndexOfCreditRef)) {
            _tmpCreditRef = null
          } else {
            _tmpCreditRef = _stmt.getText(_columnIndexOfCreditRef)
          }
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _item =
              SaleEntity(_tmpId,_tmpInvoiceNo,_tmpSubPaisa,_tmpDiscPaisa,_tmpTotalPaisa,_tmpMethod,_tmpChannel,_tmpTrx,_tmpReceivedPaisa,_tmpChangePaisa,_tmpCashPartPaisa,_tmpDuePaisa,_tmpCreditPaisa,_tmpCreditRef,_tmpCustomerId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact match on invoice_no, using SQLite's default case-sensitive comparison. It returns a list
   * because the query does not assume invoice numbers are unique; with duplicates, the newest
   * comes first. The list is empty when nothing matches.
   */
  public override suspend fun byInvoiceNo(no: String): List<SaleEntity> {
    val _sql: String =
        "SELECT * FROM sale WHERE invoice_no = ? AND deleted = 0 ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, no)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceNo: Int = getColumnIndexOrThrow(_stmt, "invoice_no")
        val _columnIndexOfSubPaisa: Int = getColumnIndexOrThrow(_stmt, "sub_paisa")
        val _columnIndexOfDiscPaisa: Int = getColumnIndexOrThrow(_stmt, "disc_paisa")
        val _columnIndexOfTotalPaisa: Int = getColumnIndexOrThrow(_stmt, "total_paisa")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfTrx: Int = getColumnIndexOrThrow(_stmt, "trx")
        val _columnIndexOfReceivedPaisa: Int = getColumnIndexOrThrow(_stmt, "received_paisa")
        val _columnIndexOfChangePaisa: Int = getColumnIndexOrThrow(_stmt, "change_paisa")
        val _columnIndexOfCashPartPaisa: Int = getColumnIndexOrThrow(_stmt, "cash_part_paisa")
        val _columnIndexOfDuePaisa: Int = getColumnIndexOrThrow(_stmt, "due_paisa")
        val _columnIndexOfCreditPaisa: Int = getColumnIndexOrThrow(_stmt, "credit_paisa")
        val _columnIndexOfCreditRef: Int = getColumnIndexOrThrow(_stmt, "credit_ref")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customer_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<SaleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceNo: String
          _tmpInvoiceNo = _stmt.getText(_columnIndexOfInvoiceNo)
          val _tmpSubPaisa: Long
          _tmpSubPaisa = _stmt.getLong(_columnIndexOfSubPaisa)
          val _tmpDiscPaisa: Long
          _tmpDiscPaisa = _stmt.getLong(_columnIndexOfDiscPaisa)
          val _tmpTotalPaisa: Long
          _tmpTotalPaisa = _stmt.getLong(_columnIndexOfTotalPaisa)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpChannel: String?
          if (_stmt.isNull(_columnIndexOfChannel)) {
            _tmpChannel = null
          } else {
            _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          }
          val _tmpTrx: String?
          if (_stmt.isNull(_columnIndexOfTrx)) {
            _tmpTrx = null
          } else {
            _tmpTrx = _stmt.getText(_columnIndexOfTrx)
          }
          val _tmpReceivedPaisa: Long
          _tmpReceivedPaisa = _stmt.getLong(_columnIndexOfReceivedPaisa)
          val _tmpChangePaisa: Long
          _tmpChangePaisa = _stmt.getLong(_columnIndexOfChangePaisa)
          val _tmpCashPartPaisa: Long
          _tmpCashPartPaisa = _stmt.getLong(_columnIndexOfCashPartPaisa)
          val _tmpDuePaisa: Long
          _tmpDuePaisa = _stmt.getLong(_columnIndexOfDuePaisa)
          val _tmpCreditPaisa: Long
          _tmpCreditPaisa = _stmt.getLong(_columnIndexOfCreditPaisa)
          val _tmpCreditRef: String?
          if (_stmt.isNull(_columnIndexOfCreditRef)) {
            _tmpCreditRef = null
          } else {
            _tmpCreditRef = _stmt.getText(_columnIndexOfCreditRef)
          }
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Int
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _item =
              SaleEntity(_tmpId,_tmpInvoiceNo,_tmpSubPaisa,_tmpDiscPaisa,_tmpTotalPaisa,_tmpMethod,_tmpChannel,_tmpTrx,_tmpReceivedPaisa,_tmpChangePaisa,_tmpCashPartPaisa,_tmpDuePaisa,_tmpCreditPaisa,_tmpCreditRef,_tmpCustomerId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns invoice numbers for sales created at or after from. This query has no deleted filter
   * and no ORDER BY, so soft-deleted sales are included and row order is whatever SQLite yields.
   */
  public override suspend fun invoiceNosSince(from: Long): List<String> {
    val _sql: String = "SELECT invoice_no FROM sale WHERE created_at >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Reads column 0 directly, since the SELECT has a single column.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Makes one row per non-deleted sale: its invoice number, the total quantity sold across its
   * sale items, and the total returned quantity. Only returns whose sale_return header is not
   * deleted are counted.
   */
  public override suspend fun soldVsReturned(): List<SoldVsReturnedRow> {
    val _sql: String =
        "SELECT s.invoice_no AS invoice_no, SUM(si.qty) AS sold,\n                  COALESCE((SELECT SUM(ri.qty) FROM sale_return_item ri\n                            JOIN sale_return r ON r.id = ri.return_id\n                            WHERE r.deleted = 0 AND ri.sale_item_id IN\n                                  (SELECT id FROM sale_item WHERE sale_id = s.id)), 0) AS ret\n           FROM sale s JOIN sale_item si ON si.sale_id = s.id\n           WHERE s.deleted = 0 GROUP BY s.id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are fixed at 0, 1 and 2 to match the SELECT list order, so reordering the
        // SELECT requires changing these.
        val _columnIndexOfInvoiceNo: Int = 0
        val _columnIndexOfSold: Int = 1
        val _columnIndexOfRet: Int = 2
        val _result: MutableList<SoldVsReturnedRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: SoldVsReturnedRow
          val _tmpInvoiceNo: String
          _tmpInvoiceNo = _stmt.getText(_columnIndexOfInvoiceNo)
          val _tmpSold: Int
          // Both sums are read as Long and narrowed to Int for SoldVsReturnedRow.
          _tmpSold = _stmt.getLong(_columnIndexOfSold).toInt()
          val _tmpRet: Int
          _tmpRet = _stmt.getLong(_columnIndexOfRet).toInt()
          _item = SoldVsReturnedRow(_tmpInvoiceNo,_tmpSold,_tmpRet)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Totals non-deleted sales in the same half-open window as between, so the sums agree with the
   * rows that method would list for the same bounds. Example: two sales with total_paisa 15000 and
   * 5000 and disc_paisa 0 and 500 give total 20000, discount 500, tx 2.
   */
  public override suspend fun aggBetween(from: Long, to: Long): SaleAggRow {
    val _sql: String =
        "SELECT COALESCE(SUM(total_paisa), 0) AS total_paisa,\n                  COALESCE(SUM(disc_paisa), 0) AS disc_paisa,\n                  COALESCE(SUM(due_paisa), 0) AS due_paisa,\n                  COUNT(*) AS tx\n           FROM sale WHERE deleted = 0 AND created_at >= ? AND created_at < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, to)
        // Fixed positions follow the SELECT order: total, discount, due, then count.
        val _columnIndexOfTotalPaisa: Int = 0
        val _columnIndexOfDiscPaisa: Int = 1
        val _columnIndexOfDuePaisa: Int = 2
        val _columnIndexOfTx: Int = 3
        val _result: SaleAggRow
        // Reads the single row; the aggregate query always produces one, so the error branch is
        // reached only if no row comes back at all.
        if (_stmt.step()) {
          val _tmpTotalPaisa: Long
          _tmpTotalPaisa = _stmt.getLong(_columnIndexOfTotalPaisa)
          val _tmpDiscPaisa: Long
          _tmpDiscPaisa = _stmt.getLong(_columnIndexOfDiscPaisa)
          val _tmpDuePaisa: Long
          _tmpDuePaisa = _stmt.getLong(_columnIndexOfDuePaisa)
          val _tmpTx: Int
          _tmpTx = _stmt.getLong(_columnIndexOfTx).toInt()
          _result = SaleAggRow(_tmpTotalPaisa,_tmpDiscPaisa,_tmpDuePaisa,_tmpTx)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.tn.rxindexpharmapos.`data`.local.SaleAggRow'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to text or integer, so no type
     * converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Binds a SaleEntity to the 18 placeholders of the insert statement. It is used only through
 * insertOnce.
 */
internal class SaleDaoImplInsertAdapter : EntityInsertAdapter<SaleEntity>() {
  /**
   * The column list order sets the meaning of each placeholder index bound below. OR IGNORE skips
   * a conflicting row instead of replacing it or throwing.
   */
  protected override fun createQuery(): String = "INSERT OR IGNORE INTO `sale` (`id`,`invoice_no`,`sub_paisa`,`disc_paisa`,`total_paisa`,`method`,`channel`,`trx`,`received_paisa`,`change_paisa`,`cash_part_paisa`,`due_paisa`,`credit_paisa`,`credit_ref`,`customer_id`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indexes 1 to 18 follow the column list in createQuery. Non-null fields are bound directly, and
   * the four nullable text fields use bindNull when absent, so they are stored as SQL NULL rather
   * than text.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SaleEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.invoiceNo)
    statement.bindLong(3, entity.subPaisa)
    statement.bindLong(4, entity.discPaisa)
    statement.bindLong(5, entity.totalPaisa)
    statement.bindText(6, entity.method)
    // The nullable property is copied into a local first so the null check and the bind use the
    // same value.
    val _tmpChannel: String? = entity.channel
    if (_tmpChannel == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpChannel)
    }
    val _tmpTrx: String? = entity.trx
    if (_tmpTrx == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpTrx)
    }
    statement.bindLong(9, entity.receivedPaisa)
    statement.bindLong(10, entity.changePaisa)
    statement.bindLong(11, entity.cashPartPaisa)
    statement.bindLong(12, entity.duePaisa)
    statement.bindLong(13, entity.creditPaisa)
    val _tmpCreditRef: String? = entity.creditRef
    if (_tmpCreditRef == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpCreditRef)
    }
    val _tmpCustomerId: String? = entity.customerId
    if (_tmpCustomerId == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpCustomerId)
    }
    // The timestamps are bound as the same Long values that since, between and aggBetween compare
    // against.
    statement.bindLong(16, entity.createdAt)
    statement.bindLong(17, entity.updatedAt)
    // The Int deleted flag is widened to Long for binding. The read queries treat 0 as a live row.
    statement.bindLong(18, entity.deleted.toLong())
  }
}
