/*
 * Reads and writes the drug_master table of a RoomDatabase with fixed SQL for each DAO method. One
 * insert adapter is built in init and reused by upsertAll. Each other method builds its SQL and
 * then runs a block inside performSuspending. That block prepares a statement, binds arguments by
 * position, steps through the rows and maps columns into DrugMasterEntity or DrugMrp values. It
 * closes the statement in finally, even when a step or a mapping throws. Reads pass isReadOnly
 * true without a transaction, while upsertAll and clearAll pass false and run inside a
 * transaction.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class DrugMasterDao_Impl(
  __db: RoomDatabase,
) : DrugMasterDao {
  /**
   * Database behind every method, assigned once in init from the constructor argument.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every upsertAll call, so the insert SQL and its binder are
   * not rebuilt per batch.
   */
  private val __insertAdapterOfDrugMasterEntity: EntityInsertAdapter<DrugMasterEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDrugMasterEntity = object : EntityInsertAdapter<DrugMasterEntity>() {
      // INSERT OR REPLACE removes any existing row that conflicts on a unique key, such as a
      // reused id, and writes the new row, so a repeated id overwrites instead of failing. The
      // column list order fixes the placeholder positions that bind uses, from 1 for id to 13 for
      // row_version.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `drug_master` (`id`,`brand`,`strength`,`generic`,`maker`,`form`,`pack_size`,`mrp_paisa`,`pcs_per_strip`,`strips_per_box`,`popularity`,`is_active`,`row_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity into the 13 placeholders, in the same order as the column list in
      // createQuery.
      protected override fun bind(statement: SQLiteStatement, entity: DrugMasterEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.brand)
        statement.bindText(3, entity.strength)
        statement.bindText(4, entity.generic)
        statement.bindText(5, entity.maker)
        statement.bindText(6, entity.form)
        statement.bindText(7, entity.packSize)
        // A null price binds SQL NULL rather than 0, so a missing MRP stays distinct from a zero
        // MRP when mapped back to Long?.
        val _tmpMrpPaisa: Long? = entity.mrpPaisa
        if (_tmpMrpPaisa == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpMrpPaisa)
        }
        val _tmpPcsPerStrip: Int? = entity.pcsPerStrip
        if (_tmpPcsPerStrip == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpPcsPerStrip.toLong())
        }
        val _tmpStripsPerBox: Int? = entity.stripsPerBox
        if (_tmpStripsPerBox == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpStripsPerBox.toLong())
        }
        // isActive is stored as a plain integer, and search keeps only rows where it equals
        // exactly 1, so a stored 2 or 0 is treated as inactive there.
        statement.bindLong(11, entity.popularity.toLong())
        statement.bindLong(12, entity.isActive.toLong())
        statement.bindLong(13, entity.rowVersion)
      }
    }
  }

  /**
   * Inserts every row inside one write transaction, so a failing row rolls back the rows inserted
   * before it in the same call.
   */
  public override suspend fun upsertAll(rows: List<DrugMasterEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDrugMasterEntity.insert(_connection, rows)
  }

  /**
   * Reads the single aggregate row that COUNT(*) returns and takes column 0.
   */
  public override suspend fun count(): Long {
    val _sql: String = "SELECT COUNT(*) FROM drug_master"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          // Fallback used only if the statement yields no row, which makes the result 0.
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds active drugs whose brand or generic starts with prefix, ranked so brand matches come
   * first. For example, with prefix "amo", a brand starting with "amo" sorts with key 0, ahead of
   * a row matched only on generic with key 1. Within each group, higher popularity comes first,
   * then brand alphabetically, and at most limit rows are returned. Percent and underscore
   * characters inside prefix act as LIKE wildcards because they are bound unchanged.
   */
  public override suspend fun search(prefix: String, limit: Int): List<DrugMasterEntity> {
    val _sql: String = """
        |SELECT * FROM drug_master
        |           WHERE is_active = 1 AND (brand LIKE ? || '%' OR generic LIKE ? || '%')
        |           ORDER BY CASE WHEN brand LIKE ? || '%' THEN 0 ELSE 1 END, popularity DESC, brand
        |           LIMIT ?
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same prefix fills the three LIKE placeholders: brand filter, generic filter and
        // brand ranking. Their order must match the SQL text.
        _stmt.bindText(_argIndex, prefix)
        _argIndex = 2
        _stmt.bindText(_argIndex, prefix)
        _argIndex = 3
        _stmt.bindText(_argIndex, prefix)
        _argIndex = 4
        // limit fills the fourth placeholder. In SQLite a negative LIMIT means no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        // With SELECT * the column positions follow the table definition, so each one is looked up
        // by name. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
        val _columnIndexOfGeneric: Int = getColumnIndexOrThrow(_stmt, "generic")
        val _columnIndexOfMaker: Int = getColumnIndexOrThrow(_stmt, "maker")
        val _columnIndexOfForm: Int = getColumnIndexOrThrow(_stmt, "form")
        val _columnIndexOfPackSize: Int = getColumnIndexOrThrow(_stmt, "pack_size")
        val _columnIndexOfMrpPaisa: Int = getColumnIndexOrThrow(_stmt, "mrp_paisa")
        val _columnIndexOfPcsPerStrip: Int = getColumnIndexOrThrow(_stmt, "pcs_per_strip")
        val _columnIndexOfStripsPerBox: Int = getColumnIndexOrThrow(_stmt, "strips_per_box")
        val _columnIndexOfPopularity: Int = getColumnIndexOrThrow(_stmt, "popularity")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(_stmt, "row_version")
        // Rows are appended in the order the query returns them, so the SQL ranking is kept in the
        // list.
        val _result: MutableList<DrugMasterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DrugMasterEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpStrength: String
          _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          val _tmpGeneric: String
          _tmpGeneric = _stmt.getText(_columnIndexOfGeneric)
          val _tmpMaker: String
          _tmpMaker = _stmt.getText(_columnIndexOfMaker)
          val _tmpForm: String
          _tmpForm = _stmt.getText(_columnIndexOfForm)
          val _tmpPackSize: String
          _tmpPackSize = _stmt.getText(_columnIndexOfPackSize)
          val _tmpMrpPaisa: Long?
          if (_stmt.isNull(_columnIndexOfMrpPaisa)) {
            _tmpMrpPaisa = null
          } else {
            _tmpMrpPaisa = _stmt.getLong(_columnIndexOfMrpPaisa)
          }
          val _tmpPcsPerStrip: Int?
          if (_stmt.isNull(_columnIndexOfPcsPerStrip)) {
            _tmpPcsPerStrip = null
          } else {
            // Integer columns are read as Long and narrowed with toInt, which keeps only the low
            // 32 bits.
            _tmpPcsPerStrip = _stmt.getLong(_columnIndexOfPcsPerStrip).toInt()
          }
          val _tmpStripsPerBox: Int?
          if (_stmt.isNull(_columnIndexOfStripsPerBox)) {
            _tmpStripsPerBox = null
          } else {
            _tmpStripsPerBox = _stmt.getLong(_columnIndexOfStripsPerBox).toInt()
          }
          val _tmpPopularity: Int
          // popularity, is_active and row_version are read without a null check, so these columns
          // are expected to hold values in every row.
          _tmpPopularity = _stmt.getLong(_columnIndexOfPopularity).toInt()
          val _tmpIsActive: Int
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt()
          val _tmpRowVersion: Long
          _tmpRowVersion = _stmt.getLong(_columnIndexOfRowVersion)
          _item = DrugMasterEntity(_tmpId,_tmpBrand,_tmpStrength,_tmpGeneric,_tmpMaker,_tmpForm,_tmpPackSize,_tmpMrpPaisa,_tmpPcsPerStrip,_tmpStripsPerBox,_tmpPopularity,_tmpIsActive,_tmpRowVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one drug by exact id, with no is_active filter, so inactive rows are returned too.
   */
  public override suspend fun byId(id: String): DrugMasterEntity? {
    val _sql: String = "SELECT * FROM drug_master WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
        val _columnIndexOfGeneric: Int = getColumnIndexOrThrow(_stmt, "generic")
        val _columnIndexOfMaker: Int = getColumnIndexOrThrow(_stmt, "maker")
        val _columnIndexOfForm: Int = getColumnIndexOrThrow(_stmt, "form")
        val _columnIndexOfPackSize: Int = getColumnIndexOrThrow(_stmt, "pack_size")
        val _columnIndexOfMrpPaisa: Int = getColumnIndexOrThrow(_stmt, "mrp_paisa")
        val _columnIndexOfPcsPerStrip: Int = getColumnIndexOrThrow(_stmt, "pcs_per_strip")
        val _columnIndexOfStripsPerBox: Int = getColumnIndexOrThrow(_stmt, "strips_per_box")
        val _columnIndexOfPopularity: Int = getColumnIndexOrThrow(_stmt, "popularity")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(_stmt, "row_version")
        val _result: DrugMasterEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpStrength: String
          _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          val _tmpGeneric: String
          _tmpGeneric = _stmt.getText(_columnIndexOfGeneric)
          val _tmpMaker: String
          _tmpMaker = _stmt.getText(_columnIndexOfMaker)
          val _tmpForm: String
          _tmpForm = _stmt.getText(_columnIndexOfForm)
          val _tmpPackSize: String
          _tmpPackSize = _stmt.getText(_columnIndexOfPackSize)
          val _tmpMrpPaisa: Long?
          if (_stmt.isNull(_columnIndexOfMrpPaisa)) {
            _tmpMrpPaisa = null
          } else {
            _tmpMrpPaisa = _stmt.getLong(_columnIndexOfMrpPaisa)
          }
          val _tmpPcsPerStrip: Int?
          if (_stmt.isNull(_columnIndexOfPcsPerStrip)) {
            _tmpPcsPerStrip = null
          } else {
            _tmpPcsPerStrip = _stmt.getLong(_columnIndexOfPcsPerStrip).toInt()
          }
          val _tmpStripsPerBox: Int?
          if (_stmt.isNull(_columnIndexOfStripsPerBox)) {
            _tmpStripsPerBox = null
          } else {
            _tmpStripsPerBox = _stmt.getLong(_columnIndexOfStripsPerBox).toInt()
          }
          val _tmpPopularity: Int
          _tmpPopularity = _stmt.getLong(_columnIndexOfPopularity).toInt()
          val _tmpIsActive: Int
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt()
          val _tmpRowVersion: Long
          _tmpRowVersion = _stmt.getLong(_columnIndexOfRowVersion)
          _result = DrugMasterEntity(_tmpId,_tmpBrand,_tmpStrength,_tmpGeneric,_tmpMaker,_tmpForm,_tmpPackSize,_tmpMrpPaisa,_tmpPcsPerStrip,_tmpStripsPerBox,_tmpPopularity,_tmpIsActive,_tmpRowVersion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns price and pack data for the given ids. It builds one placeholder per id, so three ids
   * give "IN (?,?,?)". Ids with no row are simply absent. Rows come back in SQLite's order rather
   * than the order of ids, so callers should match results by id.
   */
  public override suspend fun mrps(ids: List<String>): List<DrugMrp> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id, mrp_paisa, pcs_per_strip, strips_per_box FROM drug_master WHERE id IN (")
    val _inputSize: Int = ids.size
    // The placeholder count must equal ids.size, because the bind loop below binds exactly one
    // value per id.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds ids in list order starting at index 1, matching the placeholders left to right.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Fixed positions mirror the explicit SELECT list (id, mrp_paisa, pcs_per_strip,
        // strips_per_box). Any change to that list must change these indices too.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfMrpPaisa: Int = 1
        val _columnIndexOfPcsPerStrip: Int = 2
        val _columnIndexOfStripsPerBox: Int = 3
        val _result: MutableList<DrugMrp> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: DrugMrp
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMrpPaisa: Long?
          if (_stmt.isNull(_columnIndexOfMrpPaisa)) {
            _tmpMrpPaisa = null
          } else {
            _tmpMrpPaisa = _stmt.getLong(_columnIndexOfMrpPaisa)
          }
          val _tmpPcsPerStrip: Int?
          if (_stmt.isNull(_columnIndexOfPcsPerStrip)) {
            _tmpPcsPerStrip = null
          } else {
            _tmpPcsPerStrip = _stmt.getLong(_columnIndexOfPcsPerStrip).toInt()
          }
          val _tmpStripsPerBox: Int?
          if (_stmt.isNull(_columnIndexOfStripsPerBox)) {
            _tmpStripsPerBox = null
          } else {
            _tmpStripsPerBox = _stmt.getLong(_columnIndexOfStripsPerBox).toInt()
          }
          // DrugMrp takes id and the three nullable numbers positionally, in the same order as the
          // SELECT.
          _item_1 = DrugMrp(_tmpId,_tmpMrpPaisa,_tmpPcsPerStrip,_tmpStripsPerBox)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of drug_master inside a write transaction. A single step runs the DELETE,
   * because it returns no rows.
   */
  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM drug_master"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that this DAO needs no type converters; every column maps directly to String, Int or
   * Long.
   */
  public companion object {
    /**
     * An empty list means no converter classes have to be registered for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
