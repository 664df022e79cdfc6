/*
 * A Room-backed outbox queue. enqueue inserts rows with a seq handed out by SQLite, and oldest
 * reads up to limit rows in seq order. delete and markFailed share bySeqs, which builds an IN list
 * sized to the seqs given. Reads run without a transaction and each write runs in its own, so a
 * batch of deletes or failure marks lands as a whole.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class OutboxDao_Impl(
  __db: RoomDatabase,
) : OutboxDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfOutboxEntity: EntityInsertAdapter<OutboxEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOutboxEntity = OutboxDaoImplInsertAdapter()
  }

  /**
   * Each enqueue is its own write transaction, so every queued row lands alone.
   */
  public override suspend fun enqueue(row: OutboxEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfOutboxEntity.insert(_connection, row)
  }

  public override suspend fun oldest(limit: Int): List<OutboxEntity> {
    val _sql: String = "SELECT * FROM outbox ORDER BY seq LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The limit is bound as a Long; in SQLite a negative LIMIT means no upper bound.
        _stmt.bindLong(1, limit.toLong())
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfOp: Int = getColumnIndexOrThrow(_stmt, "op")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(OutboxEntity(
            _stmt.getLong(_columnIndexOfSeq),
            _stmt.getText(_columnIndexOfEntity),
            _stmt.getText(_columnIndexOfEntityId),
            _stmt.getText(_columnIndexOfOp),
            _stmt.getText(_columnIndexOfPayload),
            _stmt.getLong(_columnIndexOfCreatedAt),
            _stmt.getLong(_columnIndexOfAttempts).toInt(),
            if (_stmt.isNull(_columnIndexOfLastError)) null else _stmt.getText(_columnIndexOfLastError),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(seqs: List<Long>): Unit = bySeqs("DELETE FROM outbox WHERE seq IN (", seqs)

  public override suspend fun markFailed(seqs: List<Long>, error: String): Unit =
      bySeqs("UPDATE outbox SET attempts = attempts + 1, last_error = ? WHERE seq IN (", seqs, error)

  /** Runs [head] + one placeholder per seq + ")", binding [error] first when given. */
  private suspend fun bySeqs(head: String, seqs: List<Long>, error: String? = null) {
    val _stringBuilder: StringBuilder = StringBuilder(head)
    // For seqs [4, 7] the SQL ends in IN (?,?). The placeholder count must match the values bound,
    // so the statement is built on every call.
    appendPlaceholders(_stringBuilder, seqs.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The error placeholder comes before the IN list, so it takes index 1 and the seqs start
        // at 2: markFailed([4, 7], e) binds e, 4, 7, while delete binds 4 and 7 from index 1.
        if (error != null) _stmt.bindText(_argIndex++, error)
        for (_item in seqs) _stmt.bindLong(_argIndex++, _item)
        // A single step runs the write; no rows come back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pending(): Int = performSuspending(__db, true, false) { _connection ->
    (longOrNull(_connection, "SELECT COUNT(*) FROM outbox") ?: 0L).toInt()
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

// seq 0 goes in as NULL, so SQLite's AUTOINCREMENT hands out the next seq.
internal class OutboxDaoImplInsertAdapter : EntityInsertAdapter<OutboxEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `outbox` (`seq`,`entity`,`entity_id`,`op`,`payload`,`created_at`,`attempts`,`last_error`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
    // Any non-zero seq is stored as given, and OR ABORT fails the insert if that seq is already
    // taken.
    statement.bindLong(1, entity.seq)
    statement.bindText(2, entity.entity)
    statement.bindText(3, entity.entityId)
    statement.bindText(4, entity.op)
    statement.bindText(5, entity.payload)
    statement.bindLong(6, entity.createdAt)
    statement.bindLong(7, entity.attempts.toLong())
    // A null lastError is bound as SQL NULL.
    val _tmpLastError: String? = entity.lastError
    if (_tmpLastError == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpLastError)
    }
  }
}
