/*
 * Gives Room a new RxPosDatabase_Impl each time initialize is called.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.RoomDatabaseConstructor

public object RxPosDatabaseConstructor : RoomDatabaseConstructor<RxPosDatabase> {
  public override fun initialize(): RxPosDatabase = RxPosDatabase_Impl()
}
