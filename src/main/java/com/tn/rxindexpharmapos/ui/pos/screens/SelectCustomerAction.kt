package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.runtime.MutableState
import com.tn.rxindexpharmapos.domain.model.Customer

/** Picks a customer and closes the collect and edit panels. */
private class SelectCustomerAction(
    private val customer: Customer,
    private val selId: MutableState<String>,
    private val collect: MutableState<Boolean>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Selecting a customer always closes both the collect and edit panels.
     */
    override fun invoke() {
        selId.value = customer.id
        collect.value = false
        editing.value = false
    }
}
