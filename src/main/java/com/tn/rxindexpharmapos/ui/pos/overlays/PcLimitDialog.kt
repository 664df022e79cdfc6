/*
 * Renders a modal notice built from a PcLimitNotice, with a PosViewModel handling closing and
 * toasts. The notice's limit feeds the header subtitle and the explanation text. Its upgrades list
 * drives both the wording of the price line and the plan rows, and its phone value goes to the
 * in-app payment block. The shell's close, the header's close, the Escape or Enter keys and the OK
 * button all call one remembered lambda that runs closePcLimitNotice.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.PcLimitNotice
import com.tn.rxindexpharmapos.domain.pcLimitHere
import com.tn.rxindexpharmapos.domain.pcLimitPay
import com.tn.rxindexpharmapos.domain.pcLimitSub
import com.tn.rxindexpharmapos.domain.pcLimitTitle
import com.tn.rxindexpharmapos.domain.pcLimitWhy
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * PcLimitDialog — the "this PC is full" upgrade prompt: explains the limit, shows the price
 * line, lists the upgrade plans (if any) and offers paying from the phone app.
 *
 * Escape or Enter closes it.
 */
@Composable
fun PcLimitDialog(notice: PcLimitNotice, vm: PosViewModel) {
    // Keyed on vm, so the same lambda instance is reused across recompositions unless the view
    // model changes.
    val close = remember(vm) { { vm.closePcLimitNotice() } }
    // Returns dismiss, so the caller learns whether the key was acted on; every other key, and
    // every key release, yields false.
    val onKey = remember(close) {
        { ev: KeyEvent ->
            val dismiss = ev.type == KeyEventType.KeyDown && (ev.key == Key.Escape || ev.key == Key.Enter)
            // Only KeyDown counts, so a single Enter or Escape press closes the dialog once rather
            // than on both down and up.
            if (dismiss) close()
            dismiss
        }
    }

    OverlayShell(width = 480.dp, onClose = close, onKey = onKey) {
        OvHead("alert", pcLimitTitle(), onClose = close, sub = pcLimitSub(notice.limit), loose = true)

        // Vertical scrolling keeps the OK button reachable when the window is shorter than the
        // content.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Txt(pcLimitWhy(notice.limit), color = Rx.ink, size = 14.sp, lh = 22.sp)

            // The price line.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.goldLt)
                    .padding(horizontal = 13.dp, vertical = 10.dp),
            ) {
                // Passing whether any upgrades exist lets the price line change its wording to
                // match whether plan rows follow.
                Txt(pcLimitPay(notice.upgrades.isNotEmpty()), color = Rx.goldInkDk, size = 13.5.sp,
                    weight = FontWeight.Bold, lh = 21.sp)
            }

            // With an empty upgrades list, no plan column is added at all, so the spacing has no
            // empty gap.
            if (notice.upgrades.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    notice.upgrades.forEach { p -> PlanRow(p, false, true) }
                }
            }

            // The copy callback is remembered per vm and shows a toast in two languages through
            // tr.
            PayInPhoneApp(
                phone = notice.phone,
                onCopied = remember(vm) {
                    { vm.toast(tr("লিংক কপি হয়েছে — ফোনে পাঠিয়ে দিন", "Link copied — send it to the phone")) }
                },
            )
            Txt(pcLimitHere(), color = Rx.ink3, size = 12.5.sp, lh = 19.sp)

            // OK reuses close, so it has the same effect as Escape, Enter or the header close.
            Btn(BtnKind.PRIMARY, BtnSize.MD, full = true, onClick = close,
                label = tr("ঠিক আছে", "OK"))
        }
    }
}
