package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel

/**
 * Click handler for one result row. It keeps the row's med and the screen handles, so one instance
 * can be remembered across recompositions.
 */
private class SellScreenAddMedAction(
    private val m: Med,
    private val state: PosUiState,
    private val vm: PosViewModel,
    private val q: MutableState<String>,
    private val hi: MutableState<Int>,
    private val searchFocus: FocusRequester
) : Function0<Unit> {
    override fun invoke() {
        sellScreenAddMed(state, vm, q, hi, searchFocus, m)
    }
}
