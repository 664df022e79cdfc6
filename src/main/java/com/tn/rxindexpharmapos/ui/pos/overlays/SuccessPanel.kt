package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

private fun methodLabel(sale: Sale): String = when (sale.method) {
    PayMethod.CASH -> tr("ক্যাশ", "Cash")
    // Any MFS channel other than "nagad", including null, is labelled bKash.
    PayMethod.MFS -> if (sale.channel == "nagad") tr("নগদ", "Nagad") else tr("বিকাশ", "bKash")
    PayMethod.DUE -> tr("বাকি", "Due")
}

/**
 * Sale-complete panel. Enter prints the receipt at the chosen paper size,
 * Escape closes the overlay. The paper size starts from the state's paper setting.
 */
@Composable
fun SuccessPanel(state: PosUiState, vm: PosViewModel) {
    // With no lastSale, nothing is shown.
    val sale = state.lastSale ?: return
    // Remembered without a key, so the size is taken from state.paper once; later paper changes
    // leave the choice alone while the panel stays shown.
    val size = remember { mutableStateOf(state.paper) }
    OverlayShell(
        width = 700.dp,
        onDismiss = { vm.closeOverlay() },
        onKey = ev@{ ev ->
            if (ev.type != KeyEventType.KeyDown) return@ev false
            when {
                // The receipt lambda reads size.value when it runs, so it prints at the current
                // choice. Returning true consumes Enter.
                ev.key == Key.Enter -> { vm.printReceipt(size.value) { Receipt(sale, state.shop, size.value, print = true, note = state.receiptNote) }; true }
                ev.key == Key.Escape -> { vm.closeOverlay(); true }
                else -> false
            }
        },
    ) {
        successPanelContent(sale, state, size, vm, this)
    }
}

@Composable
private fun Dash(print: Boolean = false) {
    // Printed receipts get a black rule; on screen the theme line colour is used.
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp).height(1.dp).background(if (print) Color.Black else Rx.line2))
}
