package com.tn.rxindexpharmapos.data.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.ColumnInfo

/** Total returned quantity per sale item. */
@StabilityInferred(parameters = 1)
public data class ReturnedRow(
  @ColumnInfo(name = "sale_item_id") public val saleItemId: String,
  public val qty: Int,
)
