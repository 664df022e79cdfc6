/*
 * Keeps ledger entries in ledger_entry and answers sums over them. Entries are only inserted here,
 * never updated. List reads skip rows flagged deleted and come back oldest first by created_at.
 * dueOf and paidBetween do the summing in SQL so only one number comes back, while entries is the
 * shared reader for the list queries.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LedgerEntryDao_Impl(
  __db: RoomDatabase,
) : LedgerEntryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLedgerEntryEntity: EntityInsertAdapter<LedgerEntryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLedgerEntryEntity = LedgerEntryDaoImplInsertAdapter()
  }

  /**
   * Each call is its own write transaction, so every entry lands or fails alone.
   */
  public override suspend fun insertOnce(row: LedgerEntryEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfLedgerEntryEntity.insert(_connection, row)
  }

  public override suspend fun all(): List<LedgerEntryEntity> =
      entries("SELECT * FROM ledger_entry WHERE deleted = 0 ORDER BY created_at")

  public override suspend fun byCustomer(customerId: String): List<LedgerEntryEntity> =
      entries("SELECT * FROM ledger_entry WHERE customer_id = ? AND deleted = 0 ORDER BY created_at", customerId)

  /**
   * SALE rows add and every other type subtracts: a SALE of 50000 paisa and a PAY of 20000 leave
   * 30000 due. COALESCE turns the empty sum of a customer with no entries into 0 instead of NULL.
   */
  public override suspend fun dueOf(customerId: String): Long = performSuspending(__db, true, false) { _connection ->
    longOrNull(_connection, """SELECT COALESCE(SUM(CASE WHEN type = 'SALE' THEN amt_paisa ELSE -amt_paisa END), 0)
           FROM ledger_entry WHERE customer_id = ? AND deleted = 0""", customerId) ?: 0L
  }

  /**
   * The range is half-open: created_at equal to from counts, but equal to to does not, so
   * back-to-back ranges such as one day and then the next never count a payment twice. Only type
   * PAY is summed.
   */
  public override suspend fun paidBetween(from: Long, to: Long): Long {
    val _sql: String = """SELECT COALESCE(SUM(amt_paisa), 0) FROM ledger_entry
           WHERE type = 'PAY' AND deleted = 0 AND created_at >= ? AND created_at < ?"""
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, from)
        _stmt.bindLong(2, to)
        // An aggregate query gives one row; the else branch covers a statement that yields none.
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        _stmt.close()
      }
    }
  }

  private suspend fun entries(_sql: String, vararg args: String): List<LedgerEntryEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Text arguments bind from index 1 in the order given; the all query passes none.
      args.forEachIndexed { i, a -> _stmt.bindText(i + 1, a) }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customer_id")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _columnIndexOfAmtPaisa: Int = getColumnIndexOrThrow(_stmt, "amt_paisa")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "sale_id")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: MutableList<LedgerEntryEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(LedgerEntryEntity(
          _stmt.getText(_columnIndexOfId),
          _stmt.getText(_columnIndexOfCustomerId),
          _stmt.getText(_columnIndexOfType),
          _stmt.getLong(_columnIndexOfAmtPaisa),
          _stmt.getText(_columnIndexOfNote),
          if (_stmt.isNull(_columnIndexOfSaleId)) null else _stmt.getText(_columnIndexOfSaleId),
          _stmt.getLong(_columnIndexOfCreatedAt),
          _stmt.getLong(_columnIndexOfUpdatedAt),
          _stmt.getLong(_columnIndexOfDeleted).toInt(),
        ))
      }
      // The list is the block's value, returned after finally closes the statement.
      _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

// OR IGNORE: an entry whose id is already stored is skipped, so a repeated write is harmless.
internal class LedgerEntryDaoImplInsertAdapter : EntityInsertAdapter<LedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `ledger_entry` (`id`,`customer_id`,`type`,`amt_paisa`,`note`,`sale_id`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: LedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.customerId)
    statement.bindText(3, entity.type)
    statement.bindLong(4, entity.amtPaisa)
    statement.bindText(5, entity.note)
    // A null saleId has to be bound as SQL NULL, because bindText takes only non-null text.
    val _tmpSaleId: String? = entity.saleId
    if (_tmpSaleId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpSaleId)
    }
    statement.bindLong(7, entity.createdAt)
    statement.bindLong(8, entity.updatedAt)
    statement.bindLong(9, entity.deleted.toLong())
  }
}
