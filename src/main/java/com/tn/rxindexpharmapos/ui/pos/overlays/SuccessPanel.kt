/*
 * Shows the screen that follows a completed sale and lays out its receipt. SuccessPanel reads the
 * last sale from PosUiState and opens an overlay with keyboard handling. The overlay body shows a
 * summary column with status and actions, and a live receipt preview beside it. One remembered
 * MutableState holds the paper size ("58", "80" or "a5"). The preview selector, the Print button
 * and the Enter key all read that state, so a print always uses the size currently shown. Receipt
 * draws the on-screen card when print is false and a black-on-white slip when it is true;
 * vm.printReceipt receives the print version as a composable lambda.
 */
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.core.print.receiptWidthDp
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.SaleItem
import com.tn.rxindexpharmapos.domain.model.Shop
import com.tn.rxindexpharmapos.domain.to2
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Seg
import com.tn.rxindexpharmapos.ui.components.SegOption
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * Chooses the payment label shown beside the sale number. For MFS, only a channel exactly equal to
 * "nagad" gets the first label; any other channel, including null, falls through to the second.
 */
private fun methodLabel(sale: Sale): String = when (sale.method) {
    PayMethod.CASH -> tr("ক্যাশ", "Cash")
    PayMethod.MFS -> if (sale.channel == "nagad") tr("নগদ", "Nagad") else tr("বিকাশ", "bKash")
    PayMethod.DUE -> tr("বাকি", "Due")
}

/**
 * Sale-complete panel. Enter prints the receipt at the chosen paper size,
 * Escape closes the overlay. The paper size starts from the state's paper setting.
 */
@Composable
fun SuccessPanel(state: PosUiState, vm: PosViewModel) {
    // Without a lastSale the panel renders nothing, so the overlay only appears once a sale has
    // been recorded.
    val sale = state.lastSale ?: return
    // The remember has no key, so the paper setting is read only when the panel first composes.
    // Later changes to state.paper do not reset a size the user picked in the preview.
    val size = remember { mutableStateOf(state.paper) }
    OverlayShell(
        width = 700.dp,
        onDismiss = { vm.closeOverlay() },
        onKey = ev@{ ev ->
            if (ev.type != KeyEventType.KeyDown) return@ev false
            when {
                // Reads size.value when the key is pressed, so Enter prints whichever size the
                // preview selector currently holds. Returning true consumes the key.
                ev.key == Key.Enter -> { vm.printReceipt(size.value) { Receipt(sale, state.shop, size.value, print = true, note = state.receiptNote) }; true }
                // Escape closes the overlay the same way onDismiss does and marks the event as
                // handled. Any other key, and any non-KeyDown event, returns false and passes on.
                ev.key == Key.Escape -> { vm.closeOverlay(); true }
                else -> false
            }
        },
    ) {
        // OverlayShell's content lambda supplies the ColumnScope receiver that successContent
        // needs.
        successContent(sale, state, size, vm)
    }
}

/**
 * A 1dp horizontal rule with 8dp space above and below. It is black on paper and uses the theme
 * line colour on screen.
 */
@Composable
private fun Dash(print: Boolean = false) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp).height(1.dp).background(if (print) Color.Black else Rx.line2))
}

// This part of the file holds two composables for the success panel: RRow, a full-width
// label and value row, and PoweredBy, the footer with the product credits and the web address.

@Composable
private fun RRow(
    left: String,
    right: String,
    bold: Boolean = false,
    size: Int = 12,
    color: Color = Color(0xFF20241F),
) {
    // The left label takes weight 1f, so it fills the leftover width and pushes the value to the
    // right edge. A long label wraps instead of overlapping the amount.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Txt(
            left,
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            color = color,
            modifier = Modifier.weight(1f),
        )
        // The value stays semibold even when bold is false, so amounts stand out from their
        // labels. bold = true makes both sides bold.
        Txt(
            right,
            color = color,
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold,
            fontFamily = FontFamily.Default,
        )
    }
}


/**
 * Emits its own rule and then two text lines straight into the caller's Column, with no wrapper of
 * its own. The rule uses 8dp top and 6dp bottom padding instead of Dash's 8dp on both sides.
 */
@Composable
fun PoweredBy(size: TextUnit, color: Color, print: Boolean) {
    Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 6.dp)
        .height(1.dp).background(if (print) Color.Black else Rx.line2))
    // Line height is 1.3 times the font size. For the receipt footer's 9.5sp (f = 12, minus 2.5)
    // this gives 12.35sp.
    val lh = size * 1.3f
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterHorizontally)) {
        Txt("Powered by", fontSize = size, color = color, lineHeight = lh)
        Txt("PharmaBondhu", fontSize = size, color = color, fontWeight = FontWeight.Bold, lineHeight = lh)
    }
    Txt("vendor.example/pharmapos", Modifier.fillMaxWidth(), fontSize = size, color = color, fontFamily = FontFamily.Default, lineHeight = lh, textAlign = TextAlign.Center)
}

// Lays out a sale receipt: shop header, sale number, items, totals,
// payment lines and footer.
@Composable
fun Receipt(sale: Sale, shop: Shop, size: String, print: Boolean = false, note: String = "") {
    // Any size other than "a5" counts as thermal, so both "58" and "80" get the narrow padding and
    // the smaller base font.
    val thermal = size != "a5"
    // Base font size in sp; the other texts are offsets from it. With f = 12 the address is
    // 10.5sp, the sale number 11sp and the total 15sp. On A5 (f = 13) these become 11.5, 12 and
    // 16.
    val f = if (thermal) 12 else 13
    // In print mode every text colour is forced to black.
    fun ink(c: Color): Color = if (print) Color.Black else c
    // WYSIWYG of the physical slip: print mode is black text on white,
    // full width, no card chrome.
    Column(
        (if (print) Modifier.fillMaxWidth().background(Color.White)
        else Modifier.width(receiptWidthDp(size).dp).clip(RoundedCornerShape(4.dp)).background(Color.White))
            .padding(horizontal = if (thermal) 14.dp else 24.dp, vertical = if (thermal) 16.dp else 22.dp)
    ) {
        // The shop name, address and phone/licence line are centred as a block.
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Txt(shop.name, color = ink(Rx.ink), size = (if (thermal) 16 else 19).sp,
                weight = FontWeight.ExtraBold, align = TextAlign.Center)
            // A line height of f + 4 gives a multi-line address room between lines.
            Txt(shop.address, color = ink(Color(0xFF5A5F58)), size = (f - 1.5).sp, align = TextAlign.Center, lineHeight = (f + 4).sp)
            Txt(tr("ফোন ${shop.phone} · DGDA ${shop.license}", "Phone ${shop.phone} · DGDA ${shop.license}"),
                color = ink(Color(0xFF5A5F58)), size = (f - 1.5).sp, align = TextAlign.Center)
        }
        Dash(print)
        Txt(sale.no, color = ink(Color(0xFF20241F)), size = (f - 1).sp, weight = FontWeight.SemiBold, font = FontFamily.Default)
        // Blank parts are dropped before joining, so a sale with no time shows only the date, with
        // no trailing " · ".
        Txt(listOf(sale.date, sale.time).filter { it.isNotBlank() }.joinToString(" · "),
            color = ink(Color(0xFF20241F)), size = (f - 1).sp, modifier = Modifier.padding(top = 1.dp))
        // The customer line appears only for sales linked to a customer.
        if (sale.customer != null) {
            Txt(tr("কাস্টমার: ${sale.customer.name}", "Customer: ${sale.customer.name}"),
                color = ink(Rx.ink), size = (f - 1).sp, modifier = Modifier.padding(top = 2.dp))
        }
        Dash(print)
        // items — name with qty/unit on the left, line total on the right
        sale.items.forEach { it ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
            ) {
                // Quantity and unit follow the name on the left, and the name column wraps. Each
                // item gets a Row with weight 1f, the same layout RRow uses.
                Txt("${it.name} ×${it.qty} ${it.unitLabel}", color = ink(Color(0xFF20241F)),
                    size = f.sp, modifier = Modifier.weight(1f))
                // The line total is computed here as qty × price, not read from the sale. For
                // example, qty 3 at price 12.5 passes 37.5 to to2.
                Txt(to2(it.qty * it.price), color = ink(Rx.ink), size = f.sp, weight = FontWeight.SemiBold, font = FontFamily.Default)
            }
        }
        Dash(print)
        // totals
        if (sale.disc > 0) RRow(tr("ডিসকাউন্ট", "Discount"), "−${to2(sale.disc)}", false, f, ink(Color(0xFF20241F)))
        // The reference is added in parentheses only when creditRef is non-null. A ref of "R-12"
        // gives "Return credit (R-12)"; null gives just "Return credit".
        if (sale.credit > 0) RRow(
            tr("ফেরত ক্রেডিট${sale.creditRef?.let { " ($it)" } ?: ""}", "Return credit${sale.creditRef?.let { " ($it)" } ?: ""}"),
            "−${to2(sale.credit)}", false, f, ink(Rx.red))
        // The total row is 3sp larger than the base font and extra bold in both columns.
        Row(Modifier.fillMaxWidth().padding(top = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Txt(tr("মোট", "Total"), color = ink(Rx.ink), size = (f + 3).sp, weight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            Txt("৳${to2(sale.total)}", color = ink(Rx.ink), size = (f + 3).sp, weight = FontWeight.ExtraBold, font = FontFamily.Default)
        }
        // payment block
        when (sale.method) {
            // Cash sales show the amount received and the change, taken as stored on the sale.
            PayMethod.CASH -> {
                RRow(tr("পেয়েছি", "Received"), to2(sale.received), false, f, ink(Color(0xFF20241F)))
                RRow(tr("ভাংতি", "Change"), to2(sale.change), false, f, ink(Color(0xFF20241F)))
            }
            // A missing transaction id prints the literal "paid" in its place.
            PayMethod.MFS -> RRow(if (sale.channel == "nagad") "Nagad" else "bKash", sale.trx ?: "paid", false, f, ink(Color(0xFF20241F)))
            // Due sales list a cash line only if part was paid in cash, then the new due in red
            // bold.
            PayMethod.DUE -> {
                if (sale.cashPart > 0) RRow(tr("নগদ", "Cash"), to2(sale.cashPart), false, f, ink(Color(0xFF20241F)))
                // The label shows the customer's stored due plus this sale's due, using 0 when
                // there is no customer, and drops the first character of fmtTk's text. With a
                // prior due of 500 and dueAmt 200, the label total is 700 and the right column
                // shows 200.
                RRow(tr("বাকি (মোট ${fmtTk((sale.customer?.due ?: 0) + sale.dueAmt).drop(1)})", "Due (total ${fmtTk((sale.customer?.due ?: 0) + sale.dueAmt).drop(1)})"),
                    to2(sale.dueAmt), true, f, ink(Rx.red))
            }
        }
        // The note is trimmed and shown only if it has non-blank text. The thank-you line and
        // footer always follow.
        Dash(print)
        // optional note, centred in strong ink above the footer
        if (note.isNotBlank()) Txt(
            note.trim(), modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
            color = ink(Rx.ink), size = (f - 1).sp, weight = FontWeight.SemiBold,
            lineHeight = (f + 3).sp, align = TextAlign.Center
        )
        // The thank-you line is 2sp below the base font, in grey, or black when printing.
        Txt(tr("ধন্যবাদ, আবার আসবেন", "Thank you, come again"), color = ink(Color(0xFF8A8F86)), size = (f - 2).sp,
            modifier = Modifier.fillMaxWidth(), align = TextAlign.Center)
        // 2.5sp below the base font, in the same grey as the thank-you line.
        PoweredBy((f - 2.5).sp, ink(Color(0xFF8A8F86)), print)
    }
}

// Sample sale for a test print: one item and zero totals.
fun testSale(time: String, date: String) = Sale(
    no = tr("টেস্ট প্রিন্ট", "Test print"),
    items = listOf(SaleItem(tr("প্রিন্টার ঠিক আছে", "Printer is fine"), 1, tr("পিস", "pc"), 0.0, 1)),
    sub = 0.0, disc = 0.0, total = 0.0,
    method = PayMethod.CASH, time = time,
    date = date
)

/**
 * Always draws the print version of the receipt at the size held in sizeState.
 */
@Composable
private fun receiptSection(sale: Sale, state: PosUiState, sizeState: MutableState<String>) {
    Receipt(sale, state.shop, sizeState.value, true, state.receiptNote)
}

/**
 * Writing the state value triggers recomposition of everything that reads it.
 */
private fun onSizeChange(sizeState: MutableState<String>, newSize: String) {
    sizeState.value = newSize
}

/**
 * Composes SuccessPanel with the same state and view model.
 */
@Composable
private fun successPanelRecompose(state: PosUiState, vm: PosViewModel) {
    SuccessPanel(state, vm)
}

/**
 * Splits the overlay into two parts. On the left, a weighted column shows the result, notices,
 * printer status and buttons. On the right, a 330dp column shows the preview. Both sides read
 * sizeDelegate, so switching paper in the preview also changes the status line and what the Print
 * button sends.
 */
@Composable
private fun ColumnScope.successContent(sale: Sale, state: PosUiState, sizeDelegate: MutableState<String>, vm: PosViewModel) {
  Row {
    // Weight 1f gives this column all the overlay width that the fixed 330dp preview leaves.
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
      // The change banner shows only for cash sales that actually returned change.
      if (sale.method == PayMethod.CASH && sale.change > 0) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.greenLt).padding(horizontal = 14.dp, vertical = 10.dp),
          verticalAlignment = Alignment.Bottom) {
          Txt(tr("ভাংতি ফেরত দিন", "Give the change"), Modifier.weight(1f), color = Rx.greenDk, size = 13.5.sp, fontWeight = FontWeight.Bold)
          Money(sale.change, 20.sp, color = Rx.green)
        }
      }
      // For due sales, says how much went onto the customer's account.
      if (sale.method == PayMethod.DUE) {
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.terraLt).padding(horizontal = 14.dp, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
          Txt(tr(sale.customer?.name + "-এর খাতায় " + fmtTk(sale.dueAmt) + " উঠেছে", fmtTk(sale.dueAmt) + " added to " + sale.customer?.name + "'s khata"), color = Rx.terraDk, size = 13.5.sp)
        }
      }
      Column(Modifier.padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        // A printer issue is ignored when A5 is selected, so picking A5 turns the icon green and
        // shows the ready message whenever a printer is connected.
        val issue = state.printerIssue?.takeIf { sizeValue(sizeDelegate) != "a5" }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          RxIcon("print", 16.dp, if (state.printer && issue == null) Rx.green else Rx.goldInk, 2f)
          Txt(
            when {
              // Branches are checked in order. A connected printer with an issue comes first, then
              // a ready printer, then a named printer that is not connected, and last no printer
              // set.
              state.printer && issue != null -> tr(state.printerName + " এই কাগজে চলবে না — সেটিংস → হার্ডওয়্যার দেখুন", state.printerName + " cannot use this paper — see Settings → Hardware")
              state.printer -> tr(state.printerName + " — Enter চাপলে রসিদ প্রিন্ট হবে", state.printerName + " — press Enter to print the receipt")
              state.printerName != null -> tr("\"" + state.printerName + "\" পাওয়া যাচ্ছে না — সংযোগ দেখুন", "\"" + state.printerName + "\" not found — check the connection")
              else -> tr("প্রিন্টার সেট করা নেই — সেটিংস → হার্ডওয়্যার থেকে বাছুন", "No printer is set — choose one in Settings → Hardware")
            },
            color = if (state.printer && issue == null) Rx.ink2 else Rx.goldInk, size = 13.sp)
        }
        // The drawer line appears only for cash sales and reports whether the drawer auto-opens
        // with the print.
        if (sale.method == PayMethod.CASH) {
          Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RxIcon("drawer", 15.dp, if (state.drawerActive) Rx.green else Rx.ink3, 2f)
            Txt(if (state.drawerActive) tr("প্রিন্টের সাথে ক্যাশ ড্রয়ার খুলবে", "The cash drawer opens with the print") else tr("ক্যাশ ড্রয়ার অটো খোলা বন্ধ", "Cash drawer auto-open is off"), color = Rx.ink3, size = 12.5.sp)
          }
        }
      }
      // The weighted spacer pushes the two buttons to the bottom of the column.
      Spacer(Modifier.weight(1f))
      Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The lambda is remembered per vm, sale and state. It reads sizeDelegate only when
        // clicked, so a paper change does not need a new lambda to take effect.
        Btn(BtnKind.PRIMARY, BtnSize.MD, icon = "print", full = true, onClick = remember(vm, sale, state) {
          { vm.printReceipt(sizeValue(sizeDelegate)) {
            Receipt(sale, state.shop, sizeValue(sizeDelegate), print = true, note = state.receiptNote) } }
        }) {
          Txt(tr("রসিদ প্রিন্ট", "Print receipt"), color = Color.White, size = 15.sp, weight = FontWeight.Bold)
        }
        // A method reference to closeOverlay, remembered per view model.
        Btn(BtnKind.SECONDARY, BtnSize.MD, full = true, label = tr("বন্ধ", "Close"), onClick = remember(vm) { vm::closeOverlay })
      }
    }
    // The preview column fills the overlay height on a paper-coloured background.
    Column(Modifier.width(330.dp).fillMaxHeight().background(Rx.paper2)) {
      Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Txt(tr("প্রিভিউ", "Preview"), Modifier.weight(1f), color = Rx.ink2, size = 12.5.sp, fontWeight = FontWeight.Bold)
        // The option values "58", "80" and "a5" are the strings Receipt and receiptWidthDp
        // receive. The remember has no key, which works because sizeDelegate is the same state
        // object on every recomposition.
        Seg(listOf(SegOption("58", "58mm"), SegOption("80", "80mm"), SegOption("a5", "A5")), sizeValue(sizeDelegate), onChange = remember { { sizeSelected(sizeDelegate, it) } }, small = true)
      }
      // The scroll lets a tall receipt, such as A5 or one with many items, fit inside the
      // fixed-height preview.
      Box(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp), contentAlignment = Alignment.TopCenter) {
        // print stays false, so the preview is the rounded white card sized by receiptWidthDp.
        Receipt(sale, state.shop, sizeValue(sizeDelegate), note = state.receiptNote)
      }
    }
  }
}

// ─── Receipt ─────────────────────────────────────────────────────────────────

private fun receiptInk(print: Boolean, color: Color) = if (print) Color.Black else color

/**
 * Reads the paper size from the shared state; reading it inside a composable subscribes that
 * composable to changes.
 */
private fun sizeValue(delegate: MutableState<String>): String = delegate.value

/**
 * Stores the size picked in the preview selector; every reader of the state then recomposes.
 */
private fun sizeSelected(delegate: MutableState<String>, value: String) {
  delegate.value = value
}
