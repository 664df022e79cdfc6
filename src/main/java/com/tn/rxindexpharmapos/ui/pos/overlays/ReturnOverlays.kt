/*
 * Draws the point-of-sale overlays for taking back goods: an owner PIN prompt, a refund pane, a
 * success screen and the printed return slip. Each overlay reads a PosUiState and sends its
 * actions to PosViewModel. Each one is wrapped in OverlayShell with an OK action and a close
 * action, and the same pair is passed to keys(...) as the key handler. RefundPane draws nothing
 * while state.refundMethod is null, and ReturnSuccess draws nothing while state.lastReturn is
 * null. The chosen RefundMethod decides the title, the explanation text and the content and action
 * of the main button.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.model.RefundMethod
import com.tn.rxindexpharmapos.domain.model.ReturnRecord
import com.tn.rxindexpharmapos.domain.model.retCartTotal
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Keypad
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * These private RowScope helpers fill the content slot of the main Btn. Each pairs an icon and a
 * label with a KHint for Enter, which sits beside the key handler built from the same action.
 */
@Composable private fun RowScope.GiveMoneyBackButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { RxIcon("banknote",19.dp,Color.White,2f); Txt(tr("টাকা ফেরত দিন","Give the money back"),color=Color.White,fontSize=17.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

@Composable private fun RowScope.WriteToKhataButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { RxIcon("book",18.dp,Color.White,2f); Txt(tr("খাতায় লিখুন","Write to khata"),color=Color.White,fontSize=17.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

@Composable private fun RowScope.GoToCreditSellingButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { Txt(tr("ক্রেডিট নিয়ে বিক্রিতে যান","Go to selling with the credit"),color=Color.White,fontSize=17.sp,fontWeight=FontWeight.Bold); RxIcon("arrowR",18.dp,Color.White,2f); KHint("Enter",true) }

/**
 * Unlike the other helpers, this one adds no Row of its own and has no Enter hint. It puts its
 * text and icon straight into the caller's RowScope.
 */
@Composable private fun RowScope.SeeKhataButton() { Txt(tr("খাতা দেখুন","See the khata"),color=Color.White,fontSize=13.sp,fontWeight=FontWeight.Bold); RxIcon("arrowR",15.dp,Color.White,2.2f) }

@Composable private fun RowScope.GoToSellingWithCreditButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { Txt(tr("বিক্রিতে যান — ক্রেডিট কার্টে আছে","Go to selling — the credit is in the cart"),color=Color.White,fontSize=15.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

@Composable private fun RowScope.PrintButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { Txt(tr("প্রিন্ট","Print"),color=Color.White,fontSize=15.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

/** The owner's PIN, asked with the reasons that call for it. */
@Composable
fun PinDialog(state: PosUiState, vm: PosViewModel) {
    // The digits are kept locally and survive recomposition. They are cleared after each submit,
    // so a rejected PIN leaves an empty field for the next try.
    var pin by remember { mutableStateOf("") }
    // The PIN is submitted first and the local copy is cleared afterwards. The view model
    // therefore receives the typed value before it is wiped.
    val ok = { vm.submitPin(pin); pin = "" }
    val close = { vm.closeOverlay() }
    OverlayShell(width = 400.dp, onClose = close, onKey = keys(ok, close)) {
        OvHead("lock", tr("মালিকের PIN", "Owner's PIN"), close, gold = true)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each reason the view model gives for asking is drawn as its own bullet line.
            state.pinReasons.forEach { Txt("• $it", color = Rx.goldInkDk, size = 13.sp, weight = FontWeight.SemiBold) }
            // Typed or pasted text goes through asciiDigits, then keeps only digit characters and
            // at most 8 of them. For example, a 10-digit paste keeps only its first 8.
            PInput(pin, { pin = asciiDigits(it).filter { c -> c.isDigit() }.take(8) }, autoFocus(),
                visualTransformation = PasswordVisualTransformation(), placeholder = "••••")
            // The ⌫ key removes the last digit, and on an empty PIN it leaves it empty. Any other
            // key is appended, still capped at 8, so a ninth press changes nothing.
            Keypad({ k -> pin = if (k == "⌫") pin.dropLast(1) else (pin + k).take(8) })
            // The button stays disabled until at least one digit is entered.
            Btn(BtnKind.PRIMARY, BtnSize.LG, full = true, enabled = pin.isNotEmpty(), onClick = ok, label = tr("ঠিক আছে", "OK"))
        }
    }
}

/** The refund: how much, to whom, and the one button for the chosen way. */
@Composable
fun RefundPane(state: PosUiState, vm: PosViewModel) {
    // With no refund method chosen, the pane renders nothing.
    val method = state.refundMethod ?: return
    // The target customer starts as the returned sale's customer, which may be null. Because
    // remember has no key, a later change to retSale does not reset a choice made here.
    var customerId by remember { mutableStateOf(state.retSale?.customerId) }
    // This is null when no id is set or the id matches no customer. In the DUE case, null shows
    // the customer picker instead of the name row.
    val customer = state.customers.firstOrNull { it.id == customerId }
    val ok = { vm.confirmRefund(customerId) }
    val close = { vm.closeOverlay() }
    // ok yields whatever confirmRefund returns. Adding Unit after it makes the lambda fit where a
    // () -> Unit is expected, both here and at the button.
    OverlayShell(width = 460.dp, onClose = close, onKey = keys({ ok(); Unit }, close)) {
        OvHead("ret", when (method) {
            RefundMethod.CASH -> tr("নগদ ফেরত", "Cash refund")
            RefundMethod.CREDIT -> tr("এক্সচেঞ্জ ক্রেডিট", "Exchange credit")
            RefundMethod.DUE -> tr("বাকি কমান", "Reduce due")
        }, close, gold = true)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Txt(tr("ফেরতের মোট", "Refund total"), Modifier.weight(1f), color = Rx.ink2, size = 14.sp)
                // The amount shown is recomputed from the return cart and forced to two decimals.
                // It is not read from a stored total.
                Money(retCartTotal(state.retCart), 26.sp, color = Rx.goldInkDk, force2 = true)
            }
            Txt(when (method) {
                RefundMethod.CASH -> tr("ক্যাশ থেকে কাস্টমারকে টাকা ফেরত দিন।", "Give the money back from the cash.")
                RefundMethod.CREDIT -> tr("টাকা নয় — পরের বিক্রিতে এই ক্রেডিট কাটা যাবে।", "No money — this credit comes off the next sale.")
                RefundMethod.DUE -> tr("কাস্টমারের খাতার বাকি থেকে কাটা যাবে।", "It comes off the customer's due in the khata.")
            }, color = Rx.ink2, size = 13.sp)
            if (method == RefundMethod.DUE) {
                // Only a reduce-due refund needs a customer. When one is known, their name and
                // current due are shown.
                if (customer != null) Row(verticalAlignment = Alignment.CenterVertically) {
                    Txt(customer.name, Modifier.weight(1f), size = 14.sp, weight = FontWeight.Bold)
                    Txt(tr("বাকি ", "Due ") + com.tn.rxindexpharmapos.domain.fmtTk(customer.due), color = Rx.red, size = 13.sp)
                } else Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Txt(tr("কার খাতায়?", "Whose khata?"), color = Rx.ink2, size = 12.5.sp, weight = FontWeight.Bold)
                    // The picker lists at most the first 6 customers whose due is above zero.
                    // Tapping one sets customerId, and the next recomposition replaces the list
                    // with that customer's row.
                    state.customers.filter { it.due > 0 }.take(6).forEach { c ->
                        Btn(BtnKind.SECONDARY, BtnSize.SM, full = true, label = "${c.name} · ${com.tn.rxindexpharmapos.domain.fmtTk(c.due)}", onClick = { customerId = c.id })
                    }
                }
            }
            // The button is enabled for cash and credit. For due it is enabled only once a
            // customerId is set, even if that id matches no loaded customer.
            Btn(if (method == RefundMethod.DUE) BtnKind.ACCENT else BtnKind.PRIMARY, BtnSize.LG, full = true,
                enabled = method != RefundMethod.DUE || customerId != null, onClick = { ok(); Unit }) {
                when (method) {
                    RefundMethod.CASH -> GiveMoneyBackButton()
                    RefundMethod.DUE -> WriteToKhataButton()
                    RefundMethod.CREDIT -> GoToCreditSellingButton()
                }
            }
        }
    }
}

/** The return is recorded: what went back and what comes next. */
@Composable
fun ReturnSuccess(state: PosUiState, vm: PosViewModel) {
    // With no recorded return, the success overlay renders nothing.
    val r = state.lastReturn ?: return
    val close = { vm.closeOverlay() }
    // The follow-up action depends on the method. Credit moves the credit into a sale, due opens
    // the khata, and cash prints a ReturnSlip of this record on the current paper setting.
    val next = {
        when (r.method) {
            RefundMethod.CREDIT -> vm.creditToSale()
            RefundMethod.DUE -> vm.seeKhata()
            RefundMethod.CASH -> vm.printReceipt(state.paper) { ReturnSlip(r, state) }
        }
    }
    OverlayShell(width = 440.dp, onClose = close, onKey = keys(next, close)) {
        OvHead("checkCircle", tr("ফেরত হয়েছে", "Return recorded"), close, sub = r.no)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Txt(when (r.method) {
                    RefundMethod.CASH -> tr("ফেরত দেওয়া হলো", "Money given back")
                    RefundMethod.CREDIT -> tr("ক্রেডিট কার্টে", "Credit in the cart")
                    RefundMethod.DUE -> tr("বাকি কমল", "Due reduced")
                }, Modifier.weight(1f), color = Rx.ink2, size = 14.sp)
                Money(r.amt, 24.sp, color = Rx.green, force2 = true)
            }
            // The before → after due line appears only for due refunds that stored a starting due.
            // A missing dueAfter is shown as 0.
            if (r.method == RefundMethod.DUE && r.dueBefore != null)
                Txt(tr("বাকি ", "Due ") + com.tn.rxindexpharmapos.domain.fmtTk(r.dueBefore) + " → " + com.tn.rxindexpharmapos.domain.fmtTk(r.dueAfter ?: 0), size = 13.5.sp, weight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Btn(BtnKind.SECONDARY, BtnSize.MD, label = tr("বন্ধ", "Close"), onClick = close)
                Btn(BtnKind.PRIMARY, BtnSize.MD, modifier = Modifier.weight(1f), onClick = next) {
                    when (r.method) {
                        RefundMethod.CREDIT -> GoToSellingWithCreditButton()
                        RefundMethod.DUE -> SeeKhataButton()
                        RefundMethod.CASH -> PrintButton()
                    }
                }
            }
        }
    }
}

/** The printed slip of a return. */
@Composable
private fun ReturnSlip(r: ReturnRecord, state: PosUiState) = Column(Modifier.fillMaxWidth().background(Color.White).padding(8.dp)) {
    // The slip is drawn in black on white, whatever the screen theme is.
    Txt(state.shop.name, Modifier.fillMaxWidth(), color = Color.Black, size = 13.sp, weight = FontWeight.Bold, align = TextAlign.Center)
    Txt(tr("ফেরত রসিদ", "Return slip") + " · ${r.no}", Modifier.fillMaxWidth(), color = Color.Black, size = 11.sp, align = TextAlign.Center)
    // The original sale number is appended only when the return is linked to a sale.
    Txt("${r.date} ${r.time}" + (r.saleNo?.let { " · $it" } ?: ""), Modifier.fillMaxWidth(), color = Color.Black, size = 10.sp, align = TextAlign.Center)
    // Each line's amount is computed here as qty × price rather than read from a stored value. For
    // example, 3 × 12.5 prints 37.5, formatted by fmtTk with its second flag set to true.
    r.lines.forEach { l -> Txt("${l.name} ×${l.qty} ${l.unit.short}  ${com.tn.rxindexpharmapos.domain.fmtTk(l.qty * l.price, true)}", color = Color.Black, size = 11.sp) }
    // The refunded total printed is r.amt as recorded, not the sum of the lines above.
    Txt(tr("মোট ফেরত ", "Refunded ") + com.tn.rxindexpharmapos.domain.fmtTk(r.amt, true), color = Color.Black, size = 12.sp, weight = FontWeight.Bold)
}

/**
 * Each lambda is built once in this object, so every recomposition reuses the same instance
 * instead of allocating a new one.
 */
    // Content of the print button: label followed by the Enter key hint.
    internal val printContent: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // These positional arguments give the same label, colour, size and weight that
            // PrintButton passes by name, so the two button contents look alike.
            Txt(tr("প্রিন্ট", "Print"), Modifier, Color.White, 15.sp, FontWeight.Bold)
            KHint("Enter", true)
        }
    }
