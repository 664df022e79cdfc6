package com.tn.rxindexpharmapos.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class ProductDaoImplInsertAdapter : EntityInsertAdapter<ProductEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `product` (`id`,`drug_id`,`brand`,`strength`,`generic`,`maker`,`form`,`sell_paisa`,`buy_paisa`,`low_stock_pc`,`strip_pc`,`strip_set`,`box_size`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
    statement.bindText(1, entity.id)
    val _tmpDrugId: String? = entity.drugId
    if (_tmpDrugId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpDrugId)
    }
    statement.bindText(3, entity.brand)
    statement.bindText(4, entity.strength)
    statement.bindText(5, entity.generic)
    statement.bindText(6, entity.maker)
    statement.bindText(7, entity.form)
    statement.bindLong(8, entity.sellPaisa)
    statement.bindLong(9, entity.buyPaisa)
    statement.bindLong(10, entity.lowStockPc.toLong())
    statement.bindLong(11, entity.stripPc.toLong())
    statement.bindLong(12, entity.stripSet.toLong())
    statement.bindLong(13, entity.boxSize.toLong())
    statement.bindLong(14, entity.updatedAt)
    statement.bindLong(15, entity.deleted.toLong())
  }
}
