package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.core.network.AuthTokenStore
import com.tn.rxindexpharmapos.data.dto.DeviceInfoDto
import com.tn.rxindexpharmapos.data.dto.OtpPurpose
import com.tn.rxindexpharmapos.data.dto.ShopSignupDto
import com.tn.rxindexpharmapos.data.dto.TokenReplyDto
import com.tn.rxindexpharmapos.data.local.MetaEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.ShopEntity
import com.tn.rxindexpharmapos.data.local.deviceId
import com.tn.rxindexpharmapos.data.remote.AuthApi
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.tr

/** Auth against the server: OTP request and verification, then local shop/device binding.
 *  Logout clears the local session at once, then asks the server to revoke the refresh token. */
class RemoteAuthRepository(
    private val api: AuthApi,
    private val tokenStore: AuthTokenStore,
    private val db: RxPosDatabase,
) : AuthRepository {

    override suspend fun requestOtp(phone: String, purpose: String) =
        when (val r = api.requestOtp(normalizePhone(phone), purpose)) {
            is ApiResult.Success -> ApiResult.Success(r.data.devCode)
            is ApiResult.Failure -> r
        }

    override suspend fun signup(
        phone: String,
        code: String,
        shop: ShopSignupDto,
        referrerPhone: String?,
    ) = verify(phone, code, OtpPurpose.SIGNUP, shop, referrerPhone)

    override suspend fun login(phone: String, code: String) =
        verify(phone, code, OtpPurpose.LOGIN, shop = null)

    private suspend fun verify(
        phone: String,
        code: String,
        purpose: String,
        shop: ShopSignupDto?,
        referrerPhone: String? = null,
    ): ApiResult<Unit> {
        // Local function so the retry sends the same arguments; the device id is read again on
        // each call.
        suspend fun call() = api.verifyOtp(
            normalizePhone(phone), code, purpose,
            db.deviceId(), DeviceInfoDto(), shop, referrerPhone,
        )

        var first = call()
        val data = when (first) {
            is ApiResult.Success -> first.data
            is ApiResult.Failure -> {
                // Cross-shop reassignment: the server reports this installation as belonging to
                // another shop — but nothing may be lost silently. If the outbox still holds
                // unsent records, refuse and make the operator sync them with their original
                // number. Only a fully synced outbox permits the wipe-and-proceed.
                val err = first.error
                if (err is AppError.Server && err.code == 409 && err.reason == "DEVICE_OTHER_SHOP") {
                    val unsent = db.outboxDao().pending()
                    if (unsent > 0) {
                        return ApiResult.Failure(unsentRefusal(unsent))
                    }
                    db.posTxDao().wipeShopData()
                    // Retried once after the wipe; if the retry fails, for any reason, its failure
                    // is returned below.
                    first = call()
                }
                if (first is ApiResult.Failure) return first
                (first as ApiResult.Success).data
            }
        }

        // A login may bind this computer to a shop other than the one recorded locally.
        // Same clean-slate rule: refuse while the old shop has unsent records, otherwise
        // wipe its data while keeping the device id.
        val newShop = data.shop?.id
        val oldShop = db.metaDao().get("shop_id")
        if (newShop != null && oldShop != null && oldShop != newShop) {
            val unsent = db.outboxDao().pending()
            if (unsent > 0) return ApiResult.Failure(unsentRefusal(unsent))
            // The device id is read before the wipe and put back only if the wipe removed it, so
            // this computer keeps the same id across shops.
            val deviceId = db.deviceId()
            db.posTxDao().wipeShopData()
            db.metaDao().putIfAbsent(MetaEntity("device_id", deviceId))
        }
        // Written only after the mismatch check above, which needs the previous shop_id.
        if (newShop != null) db.metaDao().put(MetaEntity("shop_id", newShop))
        // A blank or missing letter leaves any stored pc_letter unchanged.
        data.device?.letter?.takeIf { it.isNotBlank() }
            ?.let { db.metaDao().put(MetaEntity("pc_letter", it)) }

        return adoptSession(data)
    }

    private fun unsentRefusal(unsent: Int) = AppError.Server(
        409,
        tr(
            "এই কম্পিউটারে আগের দোকানের ${bn(unsent)}টি হিসাব এখনো সার্ভারে যায়নি। ",
            "${bn(unsent)} records of the earlier shop on this computer have not reached the server yet. "
        ) + tr(
            "আগের দোকানের নম্বরে সাইন ইন করে সিংক করুন, তারপর নতুন দোকানে যান।",
            "Sign in with the earlier shop's number to sync them, then move to the new shop."
        ),
        reason = "OTHER_SHOP_UNSENT",
    )

    override suspend fun refresh(): ApiResult<Unit> {
        // Without a stored refresh token, no request is made.
        val rt = tokenStore.refreshToken ?: return ApiResult.Failure(AppError.Unauthorized())
        return when (val r = api.refresh(rt)) {
            is ApiResult.Success -> {
                val access = r.data.accessToken
                // A success without an access token counts as a failure, and the stored tokens are
                // left as they were.
                if (access.isNullOrBlank()) ApiResult.Failure(AppError.Unknown("Refresh returned no token."))
                else {
                    tokenStore.set(access, r.data.refreshToken)
                    ApiResult.Success(Unit)
                }
            }
            is ApiResult.Failure -> r
        }
    }

    /** Accepts +8801…, 8801…, or 01… — returns canonical E.164. ASCII-normalizes first so
     *  Bangla-digit input normalizes correctly. */
    private fun normalizePhone(input: String): String {
        // Digits are made ASCII before filtering so Bangla digits survive; spaces, dashes and "+"
        // are dropped.
        val digits = input.asciiDigits().filter { it.isDigit() }
        return when {
            digits.startsWith("880") -> "+$digits"
            // Only an 11-digit local number gets the country code: "01700000000" becomes
            // "+8801700000000". Any other input just gets a "+" prefix.
            digits.startsWith("01") && digits.length == 11 -> "+88$digits"
            else -> "+$digits"
        }
    }

    private suspend fun adoptSession(reply: TokenReplyDto): ApiResult<Unit> {
        val access = reply.accessToken
        if (access.isNullOrBlank()) {
            return ApiResult.Failure(AppError.Unknown("Verification succeeded but no token was returned."))
        }
        tokenStore.set(access, reply.refreshToken)

        // Keep an existing cached identity; seed from the onboarding payload only when
        // none is cached yet.
        val s = reply.shop
        // Onboarding data is used only when no shop is cached yet, so a cached identity is never
        // overwritten here.
        if (s != null && db.shopDao().get() == null) {
            db.shopDao().applyIfNewer(
                ShopEntity(
                    name = s.name ?: "",
                    owner = s.ownerName ?: "",
                    address = s.address ?: "",
                    phone = s.phone ?: "",
                    license = s.license ?: "",
                    updatedAt = 0,
                )
            )
        }
        return ApiResult.Success(Unit)
    }

    override suspend fun logout() {
        val rt = tokenStore.refreshToken
        // Tokens are cleared before the server call, so logout takes effect locally even if
        // revocation fails; the refresh token is read first because clearing drops it.
        tokenStore.clear()
        rt?.let { api.logout(it) }
    }
}
