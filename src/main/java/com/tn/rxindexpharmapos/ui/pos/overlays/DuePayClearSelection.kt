package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.runtime.MutableState
import com.tn.rxindexpharmapos.domain.model.Customer

/**
 * Holds its own row's customer, so each row's click selects that customer.
 */
private class DuePayClearSelection(
    private val c: Customer,
    private val pickState: MutableState<Customer?>,
    private val queryState: MutableState<String>
) : () -> Unit {
    override fun invoke() { pickState.value = c; queryState.value = "" }
}
