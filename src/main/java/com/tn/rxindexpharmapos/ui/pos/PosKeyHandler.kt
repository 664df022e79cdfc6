/*
 * Turns key-down events into PosViewModel calls, acting as a key handler that returns true when it
 * consumed the key. Each call reads the current PosUiState and then picks one branch by key and
 * view. Function keys work on the sell view, and refund and back-out keys work on the returns sale
 * tab. A line stepper works while a sale record is open, and Ctrl/Cmd+N works from any view. Focus
 * moves go through the two FocusRequesters passed in.
 */
package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.RefundMethod

/**
 * Per-view shortcut map. Disabled while an overlay, sub-overlay, list request,
 * stock edit or strip prompt is open, and while signed out or not onboarded.
 */
internal class PosKeyHandler(
    private val vm: PosViewModel,
    private val stateDelegate: State<PosUiState>,
    private val searchFocus: FocusRequester,
    private val discountFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Each access to the delegated state reads the State's current value, so one handler
        // instance always sees the latest UI state.
        val state by stateDelegate
        // Key-up events are not consumed, so one press fires an action only once.
        if (e.type != KeyEventType.KeyDown) return false
        if (state.overlay != null || state.subOverlay || state.listReq != null || state.stockEdit != null || state.stripAsk != null) return false
        if (!state.authed || !state.onboarded) return false
        val sell = state.view == PosView.SELL
        val ret = state.view == PosView.RETURNS
        val retSale = ret && state.retTab == RetTab.SALE
        // Branches are tried in order and the first match wins, so reordering them changes which
        // action a key triggers.
        return when {
            // Sell
            e.key == Key.F1 && sell -> { runCatching { searchFocus.requestFocus() }; true }
            e.key == Key.F2 && sell -> { vm.cycleUnitSel(); true }
            e.key == Key.F3 && sell -> { vm.nextCart(); runCatching { searchFocus.requestFocus() }; true }
            e.key == Key.F4 && sell -> { runCatching { discountFocus.requestFocus() }; true }
            e.key == Key.F5 && sell -> { vm.openPay(PayMethod.CASH); true }
            e.key == Key.F6 && sell -> { vm.openPay(PayMethod.MFS); true }
            e.key == Key.F9 && sell -> { vm.openPay(PayMethod.DUE); true }
            e.key == Key.F8 && sell -> { vm.reprint(); true }
            // Returns
            e.key == Key.F10 && !retSale -> { vm.enterReturns(); true }
            // In the sale tab, F10 backs out one level: it closes an open record first, then
            // leaves no-receipt mode, and otherwise bumps the focus.
            e.key == Key.F10 && retSale -> {
                if (state.retSale != null) vm.closeRetSale()
                else if (state.retNoReceipt) vm.exitRetNoReceipt()
                else vm.bumpRetFocus()
                true
            }
            retSale && e.key == Key.F5 -> { vm.startRefund(RefundMethod.CASH); true }
            retSale && e.key == Key.F6 -> { vm.startRefund(RefundMethod.CREDIT); true }
            retSale && e.key == Key.F9 -> { vm.startRefund(RefundMethod.DUE); true }
            retSale && e.key == Key.F2 -> { vm.toggleRetCond(); true }
            // Escape unwinds one level per press: open record, then no-receipt mode, then a
            // non-blank query is cleared, and only after that are returns left.
            retSale && e.key == Key.Escape -> {
                if (state.retSale != null) vm.closeRetSale()
                else if (state.retNoReceipt) vm.exitRetNoReceipt()
                else if (state.retQuery.isNotBlank()) vm.retSearch("")
                else vm.exitReturns()
                true
            }
            // Line stepper while a sale record is open.
            retSale && state.retSale != null && !((e.isCtrlPressed || e.isMetaPressed) && e.key == Key.N) -> when {
                // Down, Enter and Tab all move the highlight one line forward.
                e.key == Key.DirectionDown || e.key == Key.Enter || e.key == Key.Tab ->
                    { vm.retLineMove(1); true }
                e.key == Key.DirectionUp -> { vm.retLineMove(-1); true }
                // Top-row and numpad digits map alike; for example, NumPad7 passes '7'.
                keyDigit(e.key) != null -> { vm.retTypeDigit(keyDigit(e.key)!!); true }
                (e.key == Key.Plus || e.key == Key.Equals || e.key == Key.NumPadAdd) -> { vm.retBumpLine(1); true }
                (e.key == Key.Minus || e.key == Key.NumPadSubtract) -> { vm.retBumpLine(-1); true }
                (e.key == Key.Backspace || e.key == Key.Delete) -> {
                    // If retLineHi is out of range, getOrNull yields null and no quantity changes,
                    // but the key is still consumed.
                    state.retSale?.lines?.getOrNull(state.retLineHi)?.let { vm.setRetLineQty(it, 0) }
                    true
                }
                else -> false
            }
            // Ctrl/Cmd+N — new sale from anywhere
            (e.isCtrlPressed || e.isMetaPressed) && e.key == Key.N -> {
                vm.newSale(); runCatching { searchFocus.requestFocus() }; true
            }
            else -> false
        }
    }
}

/**
 * Gives the character for a top-row or numpad digit key, or null for any other key.
 */
private fun keyDigit(key: Key): Char? = when (key) {
    Key.Zero, Key.NumPad0 -> '0'; Key.One, Key.NumPad1 -> '1'; Key.Two, Key.NumPad2 -> '2'
    Key.Three, Key.NumPad3 -> '3'; Key.Four, Key.NumPad4 -> '4'; Key.Five, Key.NumPad5 -> '5'
    Key.Six, Key.NumPad6 -> '6'; Key.Seven, Key.NumPad7 -> '7'; Key.Eight, Key.NumPad8 -> '8'
    Key.Nine, Key.NumPad9 -> '9'; else -> null
}
