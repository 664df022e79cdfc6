/*
 * On success, the pending listReq state is cleared and a bilingual confirmation is shown; on
 * failure, the request is kept, its busy flag reset, and the error shown long.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.domain.tr
import kotlinx.coroutines.flow.update

/** Runs a list request call and reports the outcome to the user. */
internal suspend fun PosViewModel.sendListRequest(call: suspend () -> ApiResult<Unit>) {
    when (val r = call()) {
        is ApiResult.Success -> {
            _state.update { it.copy(listReq = null) }
            toast(tr(
                "পাঠানো হলো ✓ — মেডিসাথী টিম যাচাই করে তালিকা ঠিক করবে",
                "Sent ✓ — the MediSathi team will check it and correct the list"
            ))
        }
        is ApiResult.Failure -> {
            _state.update {
                // Keeping listReq lets the user retry; a null listReq stays null.
                it.copy(listReq = it.listReq?.copy(busy = false))
            }
            toast(r.error.userMessage(), long = true)
        }
    }
}
