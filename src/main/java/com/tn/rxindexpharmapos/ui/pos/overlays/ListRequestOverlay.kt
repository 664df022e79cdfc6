/*
 * Shows a modal overlay where the user either asks for a missing medicine or reports a wrong price
 * or detail, with a segment switching between the two forms. Form state is seeded from the
 * ListRequest and capped in length. One send function serves both the Enter key and the Send
 * button. It calls PosViewModel with one of two ids generated for this overlay. Escape, the close
 * icon and dismissal all go to closeListRequest.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Seg
import com.tn.rxindexpharmapos.ui.components.SegOption
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.ListRequest
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
@Composable
fun ListRequestOverlay(req: ListRequest, vm: PosViewModel) {
    // Both ids are made once and survive recomposition, so repeated sends from this overlay reuse
    // them: first for medicine requests, second for error reports.
    val ids = remember { kotlin.uuid.Uuid.random().toString() to kotlin.uuid.Uuid.random().toString() }
    // True means report mode, and it starts from req.price.
    var diff by remember { mutableStateOf(req.price) }
    // Seeded values get the same caps as their onValueChange handlers, so a long prefill is cut
    // before it is shown.
    var brand by remember { mutableStateOf(req.brand.take(80)) }
    var strength by remember { mutableStateOf("") }
    var company by remember { mutableStateOf("") }
    var details by remember { mutableStateOf(req.message.take(1000)) }
    // Nothing can be sent while busy. In report mode the trimmed text needs 10 or more characters,
    // so "  price 55 " trims to 8 and blocks sending. Otherwise a non-blank brand is enough.
    val sendReady = !req.busy && if (diff) details.trim().length >= 10 else brand.isNotBlank()
    val fReq = remember { FocusRequester() }
    // Re-runs on each mode switch and focuses whichever field currently holds fReq. runCatching
    // swallows any exception thrown by requestFocus.
    LaunchedEffect(diff) { runCatching { fReq.requestFocus() } }

    // The sendReady check is repeated here so Enter cannot get past a disabled button.
    // requestMedicine receives both the edited brand and the original req.brand.
    fun send() { if (!sendReady) return; if (diff) vm.reportListError(ids.second, details) else vm.requestMedicine(ids.first, brand, strength, company, req.brand) }

    // Only KeyDown events act, so a key's release does not trigger a second send; returning true
    // consumes the key.
    OverlayShell(width = 470.dp, onDismiss = { vm.closeListRequest() }, onKey = { e ->
        if (e.type != KeyEventType.KeyDown) false
        else {
            val k = e.key
            when {
                k == Key.Enter -> { send(); true }
                k == Key.Escape -> { vm.closeListRequest(); true }
                else -> false
            }
        }
    }) {
        OvHead("pill",
            tr("ওষুধের তালিকা নিয়ে জানান", "Tell us about the medicine list"),
            onClose = { vm.closeListRequest() },
            sub = tr("কেয়ারডেস্ক টিম যাচাই করে তালিকা ঠিক করবে", "The CareDesk team checks it and corrects the list"))
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            Seg(options = listOf(
                    SegOption("new", tr("নতুন ওষুধ", "New medicine")),
                    SegOption("price", tr("ভুল দাম বা তথ্য", "Wrong price or detail"))),
                value = if (diff) "price" else "new", onChange = { diff = it == "price" })
            if (diff) {
                FieldLabel(tr("কী ভুল আছে?", "What is wrong?"))
                PInput(value = details, onValueChange = { details = it.take(1000) },
                    modifier = Modifier.focusRequester(fReq),
                    placeholder = tr("যেমন: Seclo 20-এর পাতার দাম ৳60 দেখাচ্ছে, নতুন দাম ৳55", "For example: Seclo 20 shows ৳60 a strip, the new price is ৳55"),
                    focused = req.message.isEmpty())
                Txt(tr("অন্তত ১০ অক্ষর", "At least 10 characters"), color = Rx.ink3, fontSize = 11.5.sp)
            } else {
                FieldLabel(tr("ব্র্যান্ডের নাম", "Brand name"))
                PInput(value = brand, onValueChange = { brand = it.take(80) },
                    modifier = Modifier.focusRequester(fReq),
                    placeholder = tr("যেমন Napa Extend", "For example Napa Extend"))
                FieldLabel(tr("মাত্রা", "Strength"))
                // Strength is capped at 40 characters and company at 80, matching the brand cap.
                PInput(value = strength, onValueChange = { strength = it.take(40) },
                    placeholder = tr("যেমন 665 mg", "For example 665 mg"))
                FieldLabel(tr("কোম্পানি (ঐচ্ছিক)", "Company (optional)"))
                PInput(value = company, onValueChange = { company = it.take(80) },
                    placeholder = tr("যেমন Beximco", "For example Beximco"))
            }
            // While busy the label changes and sendReady is false, so the button stays disabled
            // until the request finishes.
            val sendLabel = if (req.busy) tr("পাঠানো হচ্ছে…", "Sending…") else tr("পাঠান", "Send")
            Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = sendReady, full = true, label = sendLabel, onClick = ::send)
        }
    }
}
