/*
 * Three customer dialogs, each keeping its form fields in remembered Compose state and handing the
 * typed values to a PosViewModel call. Each dialog builds one save lambda that both the primary
 * button and the key handler from keys(save, onClose) use, so keyboard and click take the same
 * path. Amount fields go through taka, which bounds them to seven digits. The view model gets
 * onClose as its completion callback, so a dialog closes only after the view model calls it back.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Seg
import com.tn.rxindexpharmapos.ui.components.SegOption
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * Whatever asciiDigits returns is filtered to characters where isDigit holds and cut to seven, so
 * separators and letters vanish and the largest figure, 9999999, still fits in an Int for the
 * later toIntOrNull.
 */
private fun taka(text: String) = asciiDigits(text).filter { it.isDigit() }.take(7)

/** Money paid toward a customer's due, by cash, bKash or Nagad. */
@Composable
fun CollectModal(customer: Customer, vm: PosViewModel, onClose: () -> Unit) {
    // The field starts at the current due, clamped so a zero or negative due starts as "0" rather
    // than a minus figure.
    var amount by remember { mutableStateOf(customer.due.coerceAtLeast(0).toString()) }
    var by by remember { mutableStateOf("cash") }
    // n is null for an empty field, "0" or anything unparseable, which both disables the button
    // and makes save do nothing.
    val n = amount.toIntOrNull()?.takeIf { it > 0 }
    // The selected segment key picks the note stored with the payment; any key other than the two
    // mobile-money ones falls to the cash note.
    val save = {
        val note = when (by) { "bkash" -> "bKash জমা"; "nagad" -> "Nagad জমা"; else -> "নগদ জমা" }
        n?.let { vm.collectDue(customer.id, it, note, onClose) }
        Unit
    }
    // save and onClose go to keys for the key handler, the same save the button runs.
    OverlayShell(width = 420.dp, onClose = onClose, onKey = keys(save, onClose)) {
        OvHead("banknote", tr("টাকা জমা নিন", "Collect money"), onClose, sub = customer.name)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Txt(tr("বর্তমান বাকি", "Due now"), Modifier.weight(1f), color = Rx.ink2, size = 13.sp)
                Money(customer.due, 18.sp, color = Rx.red)
            }
            FieldLabel(tr("জমার পরিমাণ (৳)", "Amount paid (৳)"))
            // Each edit is rebuilt through taka, so a pasted "1,250" keeps only its digits.
            PInput(amount, { amount = taka(it) }, autoFocus(), placeholder = "0")
            Seg(listOf(SegOption("cash", tr("নগদ", "Cash")), SegOption("bkash", "bKash"), SegOption("nagad", "Nagad")), by, { by = it })
            Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = n != null, full = true, onClick = save, label = tr("জমা নিন", "Collect"))
        }
    }
}

/** A new customer, with the due carried over from the paper khata. */
@Composable
fun NewCustomerModal(vm: PosViewModel, onClose: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var due by remember { mutableStateOf("") }
    // A blank name makes save a no-op, so the key path matches the disabled button; an empty due
    // is sent as 0.
    val save = { if (name.isNotBlank()) vm.addCustomer(name, phone, due.toIntOrNull() ?: 0) { onClose() }; Unit }
    OverlayShell(width = 420.dp, onClose = onClose, onKey = keys(save, onClose)) {
        OvHead("user", tr("নতুন কাস্টমার", "New customer"), onClose)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            FieldLabel(tr("নাম *", "Name *"))
            PInput(name, { name = it }, autoFocus(), placeholder = tr("কাস্টমারের নাম", "The customer's name"))
            FieldLabel(tr("মোবাইল", "Mobile"))
            // Unlike the amount fields there is no isDigit filter here, only asciiDigits and a
            // 14-character cap.
            PInput(phone, { phone = asciiDigits(it).take(14) }, placeholder = "01XXX-XXXXXX")
            FieldLabel(tr("আগের খাতার বাকি (৳)", "Due from the earlier khata (৳)"))
            PInput(due, { due = taka(it) }, placeholder = "0")
            Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = name.isNotBlank(), full = true, onClick = save, label = tr("যোগ করুন", "Add"))
        }
    }
}

/** The customer's name and mobile number. */
@Composable
fun EditCustomerModal(customer: Customer, vm: PosViewModel, onClose: () -> Unit) {
    var name by remember { mutableStateOf(customer.name) }
    var phone by remember { mutableStateOf(customer.phone) }
    // Only the id, name and phone are passed, so the customer's due and history are not sent
    // through this call.
    val save = { if (name.isNotBlank()) vm.editCustomer(customer.id, name, phone) { onClose() }; Unit }
    OverlayShell(width = 420.dp, onClose = onClose, onKey = keys(save, onClose)) {
        OvHead("edit", tr("কাস্টমারের তথ্য", "Customer details"), onClose)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            FieldLabel(tr("নাম *", "Name *"))
            PInput(name, { name = it }, autoFocus())
            FieldLabel(tr("মোবাইল", "Mobile"))
            PInput(phone, { phone = asciiDigits(it).take(14) }, placeholder = "01XXX-XXXXXX")
            Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = name.isNotBlank(), full = true, onClick = save,
                label = tr("সংরক্ষণ", "Save"))
            Txt(tr("নাম বা নম্বর বদলালে আগের হিসাব একই থাকে।", "Changing the name or number keeps the earlier records."),
                color = Rx.ink3, size = 11.5.sp, weight = FontWeight.Normal)
        }
    }
}
