package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.domain.model.DbInfo
import com.tn.rxindexpharmapos.domain.model.Shop

/**
 * Reads and saves the shop profile, and reports local drug database details.
 */
interface ShopRepository {
    suspend fun shop(): Shop
    suspend fun dbInfo(): DbInfo
    /** All supplier names from the local supplier table. */
    suspend fun suppliers(): List<String>
    /**
     * Persist the Shop profile + enqueue the sync op atomically, then
     * kick the sync engine.
     */
    suspend fun saveShop(shop: Shop)
}
