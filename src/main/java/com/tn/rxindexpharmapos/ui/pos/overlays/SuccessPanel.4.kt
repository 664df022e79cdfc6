package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.SaleItem
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel

// Sample sale for a test print: one item and zero totals.
fun testSale(time: String, date: String) = Sale(
    memoNo = tr("টেস্ট প্রিন্ট", "Test print"),
    items = listOf(SaleItem(tr("প্রিন্টার ঠিক আছে", "Printer is fine"), 1, tr("পিস", "pc"), 0.0, 1)),
    subtotal = 0.0, discountRate = 0.0, discountAmount = 0.0,
    payMethod = PayMethod.CASH, time = time,
    date = date
)

@Composable
private fun receiptSection(sale: Sale, state: PosUiState, sizeState: MutableState<String>) {
    // Reading sizeState.value here subscribes this composable, so any change of size redraws the
    // receipt.
    Receipt(sale, state.shop, sizeState.value, true, state.receiptNote)
}

/**
 * Writes the shared state, so every composable reading sizeState recomposes with the new size.
 */
private fun onSizeChange(sizeState: MutableState<String>, newSize: String) {
    sizeState.value = newSize
}

@Composable
private fun successPanelRecompose(state: PosUiState, vm: PosViewModel) {
    SuccessPanel(state, vm)
}
