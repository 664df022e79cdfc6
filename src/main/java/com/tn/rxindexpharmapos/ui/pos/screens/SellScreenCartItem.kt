package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.tn.rxindexpharmapos.domain.model.CartLine
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel

private class SellScreenCartItem(
    private val items: List<CartLine>,
    private val state: PosUiState,
    private val vm: PosViewModel,
    private val searchFocus: FocusRequester
) : Function2<LazyItemScope, Int, Unit> {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val l = items[(index)]
        val med = (state).medById(l.medId)
        // A line whose med no longer resolves renders nothing.
        if (med != null) {
            // Selection is matched on the line key, not on the index.
            val areEqual = (state).cartSel == l.key
            // Keyed only on the scope and focus requester, the two values the callback uses.
            val function = androidx.compose.runtime.remember(itemScope, searchFocus) {
                SellScreenRequestSearchFocus(itemScope, searchFocus)
            }
            CartLineRow(l, med, areEqual, vm, function)
        }
    }
}
