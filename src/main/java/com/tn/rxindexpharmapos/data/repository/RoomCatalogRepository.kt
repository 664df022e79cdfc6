package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.sync.SyncEngine

/**
 * CatalogRepository implementation that holds the local database and the sync engine.
 */
class RoomCatalogRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine
) : CatalogRepository {
}
