/*
 * Stores one pull cursor per synced entity in sync_state. cursor reads last_cursor for an entity
 * name in a read-only call. put writes a single row inside a write transaction.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SyncStateDao_Impl(
  __db: RoomDatabase,
) : SyncStateDao {
  private val __db: RoomDatabase = __db

  public override suspend fun cursor(entity: String): String? =
      performSuspending(__db, true, false) { _connection -> textOrNull(_connection, "SELECT last_cursor FROM sync_state WHERE entity = ?", entity) }

  /**
   * INSERT OR REPLACE on the entity key, so a new cursor for the same entity overwrites the old
   * row instead of adding a second one.
   */
  public override suspend fun put(row: SyncStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    execWith(_connection, "INSERT OR REPLACE INTO `sync_state` (`entity`,`last_cursor`) VALUES (?,?)", row.entity, row.lastCursor)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
