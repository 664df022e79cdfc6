package com.tn.rxindexpharmapos.data.local

import androidx.room.Room
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.tn.rxindexpharmapos.core.io.appDataDir
import java.io.File
import kotlinx.coroutines.Dispatchers

/** Opens the desktop database file in the app data directory, applying all migrations. */
fun createRxPosDatabase(): RxPosDatabase =
    Room.databaseBuilder<RxPosDatabase>(File(appDataDir(), "rxpos.db").absolutePath)
        .setDriver(BundledSQLiteDriver())
        .setQueryCoroutineContext(Dispatchers.IO)
        .addMigrations(*ALL_MIGRATIONS)
        .build()
