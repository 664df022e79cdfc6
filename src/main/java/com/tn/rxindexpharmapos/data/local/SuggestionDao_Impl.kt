/*
 * Room's generated body for SuggestionDao. upsert first tries an INSERT into suggestion and, when
 * that row's key already exists, runs the UPDATE from the second adapter instead. Both adapters
 * bind the row through bindSuggestion. applyIfNewer runs the interface's own default body inside a
 * single transaction. updatedAt reads one row's timestamp in a read-only call.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SuggestionDao_Impl(
  __db: RoomDatabase,
) : SuggestionDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfSuggestionEntity: EntityUpsertAdapter<SuggestionEntity>
  init {
    this.__db = __db
    // EntityUpsertAdapter pairs an insert adapter with an update adapter and falls back to the
    // update when the insert hits a uniqueness conflict.
    this.__upsertAdapterOfSuggestionEntity = EntityUpsertAdapter<SuggestionEntity>(object : EntityInsertAdapter<SuggestionEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `suggestion` (`id`,`brand_name`,`generic_name`,`strength`,`form`,`maker`,`note`,`status`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SuggestionEntity) = bindSuggestion(statement, entity)
    }, object : EntityDeleteOrUpdateAdapter<SuggestionEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `suggestion` SET `id` = ?,`brand_name` = ?,`generic_name` = ?,`strength` = ?,`form` = ?,`maker` = ?,`note` = ?,`status` = ?,`created_at` = ?,`updated_at` = ?,`deleted` = ? WHERE `id` = ?"

      // The UPDATE reuses the eleven SET bindings and adds the id as the twelfth placeholder, for
      // the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: SuggestionEntity) {
        bindSuggestion(statement, entity)
        statement.bindText(12, entity.id)
      }
    })
  }

  /**
   * Shared by insert and update, so the two keep the same column order; placeholders 1 to 11 match
   * the column lists in both queries.
   */
  private fun bindSuggestion(statement: SQLiteStatement, entity: SuggestionEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.brandName)
    statement.bindText(3, entity.genericName)
    statement.bindText(4, entity.strength)
    statement.bindText(5, entity.form)
    statement.bindText(6, entity.maker)
    statement.bindText(7, entity.note)
    statement.bindText(8, entity.status)
    statement.bindLong(9, entity.createdAt)
    statement.bindLong(10, entity.updatedAt)
    statement.bindLong(11, entity.deleted.toLong())
  }

  /**
   * The flags mark a write that runs inside a transaction.
   */
  public override suspend fun upsert(row: SuggestionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfSuggestionEntity.upsert(_connection, row)
  }

  /**
   * super@SuggestionDao_Impl calls the body that the interface itself gives applyIfNewer, and
   * performInTransactionSuspending makes every DAO call inside it part of one transaction.
   */
  public override suspend fun applyIfNewer(row: SuggestionEntity): Unit =
      performInTransactionSuspending(__db) {
    super@SuggestionDao_Impl.applyIfNewer(row)
  }

  /**
   * A read-only call, made outside a transaction.
   */
  public override suspend fun updatedAt(id: String): Long? =
      performSuspending(__db, true, false) { _connection -> longOrNull(_connection, "SELECT updated_at FROM suggestion WHERE id = ?", id) }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
