/*
 * Suspending authentication contract in which a phone plus a code drives signup or login; all
 * calls except logout return an ApiResult.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.ShopSignupDto

interface AuthRepository {
    suspend fun requestOtp(phone: String, purpose: String): ApiResult<String?>
    /**
     * referrerPhone defaults to null, so callers may leave it out.
     */
    suspend fun signup(phone: String, code: String, shop: ShopSignupDto, referrerPhone: String? = null): ApiResult<Unit>
    suspend fun login(phone: String, code: String): ApiResult<Unit>
    suspend fun refresh(): ApiResult<Unit>
    suspend fun logout()
}
