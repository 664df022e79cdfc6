package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DrugStripDao_Impl(
  __db: RoomDatabase,
) : DrugStripDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDrugStripEntity: EntityInsertAdapter<DrugStripEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDrugStripEntity = object : EntityInsertAdapter<DrugStripEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `drug_strip` (`drug_id`,`strip_pc`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DrugStripEntity) {
        statement.bindText(1, entity.drugId)
        statement.bindLong(2, entity.stripPc.toLong())
      }
    }
  }

  public override suspend fun insertAll(rows: List<DrugStripEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDrugStripEntity.insert(_connection, rows)
  }

  public override suspend fun replaceAll(rows: List<DrugStripEntity>): Unit = performInTransactionSuspending(__db) {
    super@DrugStripDao_Impl.replaceAll(rows)
  }

  public override suspend fun all(): List<DrugStripEntity> {
    val _sql: String = "SELECT * FROM drug_strip"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDrugId: Int = getColumnIndexOrThrow(_stmt, "drug_id")
        val _columnIndexOfStripPc: Int = getColumnIndexOrThrow(_stmt, "strip_pc")
        val _result: MutableList<DrugStripEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DrugStripEntity
          val _tmpDrugId: String
          _tmpDrugId = _stmt.getText(_columnIndexOfDrugId)
          val _tmpStripPc: Int
          _tmpStripPc = _stmt.getLong(_columnIndexOfStripPc).toInt()
          _item = DrugStripEntity(_tmpDrugId,_tmpStripPc)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun sizeOf(drugId: String): Int? {
    val _sql: String = "SELECT strip_pc FROM drug_strip WHERE drug_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, drugId)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM drug_strip"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
