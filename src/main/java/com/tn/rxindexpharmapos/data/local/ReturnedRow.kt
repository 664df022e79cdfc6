package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

/** Total returned quantity per sale item. */
public data class ReturnedRow(
  @ColumnInfo(name = "sale_item_id") public val saleItemId: String,
  public val qty: Int,
)
