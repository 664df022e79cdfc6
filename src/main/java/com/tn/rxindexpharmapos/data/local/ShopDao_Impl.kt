/*
 * Keeps the shop's own profile as a single row with id 1 in the shop table. get and updatedAt
 * always read id 1, so only the row with that id is ever read back, whatever id a written
 * ShopEntity carries. Writes use an upsert adapter made of the insert and update adapters below,
 * and applyIfNewer runs the ShopDao default inside a transaction.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ShopDao_Impl(
  __db: RoomDatabase,
) : ShopDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfShopEntity: EntityUpsertAdapter<ShopEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfShopEntity = EntityUpsertAdapter<ShopEntity>(ShopDaoImplInsertAdapter(), ShopDaoImplUpdateAdapter())
  }

  /**
   * Each call is one write transaction.
   */
  public override suspend fun upsert(row: ShopEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfShopEntity.upsert(_connection, row)
  }

  public override suspend fun applyIfNewer(row: ShopEntity): Unit =
      performInTransactionSuspending(__db) {
    super@ShopDao_Impl.applyIfNewer(row)
  }

  /**
   * Reads only updated_at, and gives null when no shop row is stored yet.
   */
  public override suspend fun updatedAt(): Long? =
      performSuspending(__db, true, false) { _connection -> longOrNull(_connection, "SELECT updated_at FROM shop WHERE id = 1") }

  public override suspend fun get(): ShopEntity? {
    val _sql: String = "SELECT * FROM shop WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are taken before stepping, because they depend only on the statement and
        // not on a row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfLicense: Int = getColumnIndexOrThrow(_stmt, "license")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // When no shop is stored, the labelled return leaves the block with null, and finally
        // still closes the statement.
        if (!_stmt.step()) return@performSuspending null
        // Every text column is read as non-null; only id and updated_at are numbers.
        ShopEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfOwner),
          _stmt.getText(_columnIndexOfAddress), _stmt.getText(_columnIndexOfPhone), _stmt.getText(_columnIndexOfLicense),
          _stmt.getLong(_columnIndexOfUpdatedAt))
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

internal class ShopDaoImplInsertAdapter : EntityInsertAdapter<ShopEntity>() {
  /**
   * A plain INSERT of a second row with id 1 fails, and that failure makes the upsert run the
   * update instead.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `shop` (`id`,`name`,`owner`,`address`,`phone`,`license`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ShopEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.owner)
    statement.bindText(4, entity.address)
    statement.bindText(5, entity.phone)
    statement.bindText(6, entity.license)
    statement.bindLong(7, entity.updatedAt)
  }
}

internal class ShopDaoImplUpdateAdapter : EntityDeleteOrUpdateAdapter<ShopEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `shop` SET `id` = ?,`name` = ?,`owner` = ?,`address` = ?,`phone` = ?,`license` = ?,`updated_at` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ShopEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.owner)
    statement.bindText(4, entity.address)
    statement.bindText(5, entity.phone)
    statement.bindText(6, entity.license)
    statement.bindLong(7, entity.updatedAt)
    // Binding the entity's own id in WHERE makes the update rewrite the row with that id in place.
    statement.bindLong(8, entity.id)
  }
}
