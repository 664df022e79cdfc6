package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel

private class SellScreenIndexedItem(
    private val items: List<Med>,
    private val state: PosUiState,
    private val vm: PosViewModel,
    private val searchFocus: FocusRequester,
    private val hi: MutableState<Int>,
    private val q: MutableState<String>
) : Function2<LazyItemScope, Int, Unit> {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val m = items[(index)]
        // The row is highlighted when its index equals hi.
        val z = index == hi.value
        val emptyStock = (state).emptyStock
        // Keyed on the med, so a slot reused for another med gets a new handler. q and hi are not
        // keys because the state holders themselves are passed, not their values.
        val function = androidx.compose.runtime.remember(state, vm, searchFocus, m) {
            SellScreenAddMedAction(m, state, vm, q, hi, searchFocus)
        }
        ResultRow(m, z, emptyStock, function)
    }
}
