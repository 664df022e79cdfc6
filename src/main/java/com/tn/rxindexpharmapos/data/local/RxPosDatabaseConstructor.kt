package com.tn.rxindexpharmapos.data.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.RoomDatabaseConstructor

/**
 * Room calls `initialize()` to obtain the concrete database instance.
 */
@StabilityInferred(parameters = 1)
public object RxPosDatabaseConstructor : RoomDatabaseConstructor<RxPosDatabase> {
  public override fun initialize(): RxPosDatabase = RxPosDatabase_Impl()
}
