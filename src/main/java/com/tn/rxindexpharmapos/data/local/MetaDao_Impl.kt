/*
 * Stores text settings in the meta table, one row per key, and reads them back by key through the
 * shared helpers.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MetaDao_Impl(
  __db: RoomDatabase,
) : MetaDao {
  private val __db: RoomDatabase = __db

  /**
   * The key column name is quoted with backquotes, because KEY is an SQL keyword.
   */
  public override suspend fun get(key: String): String? =
      performSuspending(__db, true, false) { _connection -> textOrNull(_connection, "SELECT value FROM meta WHERE `key` = ?", key) }

  /**
   * OR REPLACE overwrites the value of an existing key.
   */
  public override suspend fun put(row: MetaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    execWith(_connection, "INSERT OR REPLACE INTO `meta` (`key`,`value`) VALUES (?,?)", row.key, row.value)
  }

  /**
   * OR IGNORE keeps an existing value, so only the first write for a key sticks.
   */
  public override suspend fun putIfAbsent(row: MetaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    execWith(_connection, "INSERT OR IGNORE INTO `meta` (`key`,`value`) VALUES (?,?)", row.key, row.value)
  }

  /**
   * Deleting a key that is not there changes nothing and does not fail.
   */
  public override suspend fun delete(key: String): Unit = performSuspending(__db, false, true) { _connection ->
    execWith(_connection, "DELETE FROM meta WHERE `key` = ?", key)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
