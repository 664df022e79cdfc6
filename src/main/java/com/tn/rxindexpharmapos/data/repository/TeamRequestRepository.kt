package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiResult

// ═══════════════════════════════════════════════════════════════════════════
//  TEAM REQUEST REPOSITORY
// ═══════════════════════════════════════════════════════════════════════════

interface TeamRequestRepository {
    /** Request a missing medicine. */
    suspend fun requestMedicine(
        id: String,
        brand: String,
        strength: String,
        maker: String,
        term: String,
    ): ApiResult<Unit>

    /** Flag a list entry as wrong. */
    suspend fun reportListError(id: String, message: String): ApiResult<Unit>

}
