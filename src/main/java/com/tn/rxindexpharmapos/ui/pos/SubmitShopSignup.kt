package com.tn.rxindexpharmapos.ui.pos

import androidx.lifecycle.viewModelScope

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.data.dto.ShopSignupDto
import com.tn.rxindexpharmapos.domain.bdMobile
import com.tn.rxindexpharmapos.domain.tr
import kotlinx.coroutines.flow.update

/**
 * Account creation. The profile data is also saved locally. With no phone/code the shop is only
 * saved locally.
 */
internal suspend fun PosViewModel.submitShopSignup(
    phone: String?,
    otp: String?,
    name: String,
    ownerName: String,
    address: String,
    license: String,
    onOk: () -> Unit,
    referral: String,
) {
    // Without both phone and code, nothing goes to the server. The shop is saved locally and onOk
    // still runs.
    if (phone == null || otp == null) {
        saveShop(name, ownerName, address, license)
        onOk()
        return
    }
    _state.update { it.copy(authBusy = true) }
    // Blank optional fields are sent as null, not as empty strings.
    val dto = ShopSignupDto(
        shopName = name,
        ownerName = ownerName.ifBlank { null },
        address = address.ifBlank { null },
        phone = phone,
        license = license.ifBlank { null },
    )
    val r = auth.signup(phone, otp, dto, referral.bdMobile())
    // authBusy is cleared before branching, so both outcomes end the busy state.
    _state.update { it.copy(authBusy = false) }
    when (r) {
        is ApiResult.Success -> {
            pendingSignupPhone = null
            pendingSignupCode  = null
            _state.update { it.copy(shop = it.shop.copy(phone = phone), signupDraft = null) }
            // The shop is saved locally before sync, subscription and referral loading start.
            saveShop(name, ownerName, address, license)
            sync.start(viewModelScope)
            refreshSubscription()
            refreshPlans()
            loadReferral(referral.isNotBlank())
            onOk()
        }
        is ApiResult.Failure -> {
            val e = r.error
            // Network or 5xx is a server failure, not a code problem — ask to retry and keep the code.
            if (e == AppError.Network || (e is AppError.Server && e.code >= 500)) {
                toast(e.userMessage(), long = true)
                return
            }
            // Any definitive server rejection burns the code.
            pendingSignupCode = null
            // Only a 409 counts as a conflict. Other rejections reopen the form in SIGNUP mode.
            val conflict = e is AppError.Server && e.code == 409
            // A conflict with a reason or a device mention is about the device, not the number.
            val deviceTaken = conflict &&
                ((e.reason != null) ||
                    e.message.contains("device", ignoreCase = true))
            // The account already exists under this number → send to sign-in.
            val phoneTaken = conflict && !deviceTaken
            // Keep the form with what was entered.
            _state.update {
                it.copy(
                    authPhone = "",
                    authMode = if (phoneTaken) AuthMode.SIGNIN else AuthMode.SIGNUP,
                    signupDraft = SignupDraft(
                        owner = ownerName, phone = phone, shopName = name,
                        address = address, license = license, referrer = referral,
                    ),
                    authed = false,
                )
            }
            toast(
                when {
                    phoneTaken -> tr(
                        "এই নম্বরে আগেই অ্যাকাউন্ট আছে — সাইন ইন করুন",
                        "This number already has an account — sign in",
                    )
                    // Server-supplied detail is the user-facing text.
                    deviceTaken -> e.message
                    // A 429 with any other reason falls through to the generic message.
                    e is AppError.Server && e.code == 429 && e.reason == "RATE_LIMIT" -> rateLimitLine(e)
                    else -> e.userMessage(true)
                },
                long = true,
            )
        }
    }
}
