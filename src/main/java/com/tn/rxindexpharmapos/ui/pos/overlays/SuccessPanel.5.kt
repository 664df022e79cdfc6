package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Seg
import com.tn.rxindexpharmapos.ui.components.SegOption
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

@Composable
private fun ColumnScope.successContent(sale: Sale, state: PosUiState, sizeDelegate: MutableState<String>, vm: PosViewModel) {
  Row {
    Column(Modifier.weight(1f).padding(horizontal = 24.dp, vertical = 26.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
      Box(Modifier.size(62.dp).clip(CircleShape).background(Rx.green), contentAlignment = Alignment.Center) {
        RxIcon("check", 32.dp, Color.White, 2.6f)
      }
      Column {
        Txt(tr("বিক্রি সম্পন্ন", "Sale complete"), size = 20.sp, fontWeight = FontWeight.ExtraBold)
        Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          Money(sale.total, 32.sp, color = Rx.green)
          Txt(methodLabel(sale) + " · " + sale.no, size = 13.sp, color = Rx.ink2)
        }
      }
      // The change row shows only for cash sales where the change is above zero. A zero change is
      // not shown.
      if (sale.method == PayMethod.CASH && sale.change > 0) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.greenLt).padding(horizontal = 14.dp, vertical = 10.dp),
          verticalAlignment = Alignment.Bottom) {
          Txt(tr("ভাংতি ফেরত দিন", "Give the change"), Modifier.weight(1f), color = Rx.greenDk, size = 13.5.sp, fontWeight = FontWeight.Bold)
          Money(sale.change, 20.sp, color = Rx.green)
        }
      }
      if (sale.method == PayMethod.DUE) {
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.terraLt).padding(horizontal = 14.dp, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
          Txt(tr(sale.customer?.name + "-এর খাতায় " + fmtTk(sale.dueAmt) + " উঠেছে", fmtTk(sale.dueAmt) + " added to " + sale.customer?.name + "'s khata"), color = Rx.terraDk, size = 13.5.sp)
        }
      }
      Column(Modifier.padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        // A printer issue only applies to the 58 and 80 sizes. With A5 selected it is dropped, so
        // the status line reads as ready.
        val issue = state.printerIssue?.takeIf { sizeValue(sizeDelegate) != "a5" }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          // The icon and text colour use the same test, so both turn gold together whenever
          // printing is blocked.
          RxIcon("print", 16.dp, if (state.printer && issue == null) Rx.green else Rx.goldInk, 2f)
          Txt(
            when {
              // The order matters. The first two branches both need state.printer, so the
              // paper-issue branch must come first. The third covers a named printer that is not
              // ready.
              state.printer && issue != null -> tr(state.printerName + " এই কাগজে চলবে না — সেটিংস → হার্ডওয়্যার দেখুন", state.printerName + " cannot use this paper — see Settings → Hardware")
              state.printer -> tr(state.printerName + " — Enter চাপলে রসিদ প্রিন্ট হবে", state.printerName + " — press Enter to print the receipt")
              state.printerName != null -> tr("\"" + state.printerName + "\" পাওয়া যাচ্ছে না — সংযোগ দেখুন", "\"" + state.printerName + "\" not found — check the connection")
              else -> tr("প্রিন্টার সেট করা নেই — সেটিংস → হার্ডওয়্যার থেকে বাছুন", "No printer is set — choose one in Settings → Hardware")
            },
            color = if (state.printer && issue == null) Rx.ink2 else Rx.goldInk, size = 13.sp)
        }
        // The drawer status shows only for cash sales, since only they open the drawer.
        if (sale.method == PayMethod.CASH) {
          Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RxIcon("drawer", 15.dp, if (state.drawerActive) Rx.green else Rx.ink3, 2f)
            Txt(if (state.drawerActive) tr("প্রিন্টের সাথে ক্যাশ ড্রয়ার খুলবে", "The cash drawer opens with the print") else tr("ক্যাশ ড্রয়ার অটো খোলা বন্ধ", "Cash drawer auto-open is off"), color = Rx.ink3, size = 12.5.sp)
          }
        }
      }
      // The weighted spacer pushes the button column to the bottom of the left pane.
      Spacer(Modifier.weight(1f))
      Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keyed on vm, sale and state. The lambda reads sizeDelegate when clicked, so a new
        // preview size needs no new key.
        Btn(BtnKind.PRIMARY, BtnSize.MD, icon = "print", full = true, onClick = remember(vm, sale, state) {
          { vm.printReceipt(sizeValue(sizeDelegate)) {
            // With print = true, receiptInk turns every colour black for the printed copy. The
            // on-screen preview below keeps its colours.
            Receipt(sale, state.shop, sizeValue(sizeDelegate), print = true, note = state.receiptNote) } }
        }) {
          Txt(tr("রসিদ প্রিন্ট", "Print receipt"))
        }
        Btn(BtnKind.SECONDARY, BtnSize.MD, full = true, label = tr("বন্ধ", "Close"), onClick = remember(vm) { vm::closeOverlay })
      }
    }
    // The preview column has a fixed 330dp width. The left column's weight(1f) takes the rest of
    // the row.
    Column(Modifier.width(330.dp).fillMaxHeight().background(Rx.paper2)) {
      Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Txt(tr("প্রিভিউ", "Preview"), Modifier.weight(1f), color = Rx.ink2, size = 12.5.sp, fontWeight = FontWeight.Bold)
        // Created once with no keys, so the callback keeps writing to the delegate passed on first
        // composition.
        Seg(listOf(SegOption("58", "58mm"), SegOption("80", "80mm"), SegOption("a5", "A5")), sizeValue(sizeDelegate), onChange = remember { { sizeSelected(sizeDelegate, it) } }, small = true)
      }
      // Scrolls so that long receipts, and the taller A5 layout, fit in the fixed-height pane.
      Box(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp), contentAlignment = Alignment.TopCenter) {
        Receipt(sale, state.shop, sizeValue(sizeDelegate), note = state.receiptNote)
      }
    }
  }
}

// ─── Receipt ─────────────────────────────────────────────────────────────────

private fun receiptInk(print: Boolean, color: Color) = if (print) Color.Black else color

/**
 * The size is always one of "58", "80" or "a5" when set from the Seg options.
 */
private fun sizeValue(delegate: MutableState<String>): String = delegate.value

private fun sizeSelected(delegate: MutableState<String>, value: String) {
  delegate.value = value
}
