package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDateY
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.repriceForUnit
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

import kotlin.math.roundToInt

/** Formats a money figure with two decimals, rounded to whole paisa. */
internal fun money2(d: Double): String = (d * 100).roundToInt().let { "${it / 100}.${(it % 100).toString().padStart(2, '0')}" }

/** Re-prices a typed figure from one unit to another; text that isn't a number is kept as is. */
private fun rescale(v: String, from: com.tn.rxindexpharmapos.domain.model.PosUnit,
                    to: com.tn.rxindexpharmapos.domain.model.PosUnit, stripPc: Int, boxPc: Int): String =
    v.toDoubleOrNull()?.let { money2(repriceForUnit(it, from, to, stripPc, boxPc)) } ?: v

/** A line is a brand-new item when it is neither stocked nor in the catalogue. */
private fun Med.isNewItem() = !stocked && drugId == null

/** A bare medicine carrying only the typed name. */
private fun newItem(name: String) = Med(
    "", name, "", "", "", "",
    0.0, 0.0, 0, 0, emptyList(), null,
    false,
)

/** Width of the warn-at column. */
private val LEVEL_W = 78.dp

/** Width of the per-box column. */
private val BOX_W = 70.dp

/**
 * Stock-in entry for one supplier challan. The draft (supplier, challan no. and lines) lives in
 * remembered state, so it is lost when the screen leaves composition.
 */
@Composable
fun PurchaseScreen(state: PosUiState, vm: PosViewModel) {
    val supplier = remember { mutableStateOf("") }
    var supplierFocused by remember { mutableStateOf(false) }
    val invNo = remember { mutableStateOf("") }
    // Ids start at 2 because the seed line below already uses 1. Every added line takes the next
    // id, so no two lines share one.
    val nextId = remember { mutableStateOf(2) }
    val lines = remember {
        mutableStateListOf(PurLine(1, null, "", PosUnit.STRIP, "", "", "", ""))
    }
    // Keep keyboard focus on this screen so Ctrl-S works the moment it opens.
    val ctrlS = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached. That failure is swallowed, and the
    // screen then simply opens without focus.
    LaunchedEffect(Unit) { runCatching { ctrlS.requestFocus() } }

    // A line counts only with a medicine picked and a whole quantity above zero. A quantity of
    // "0", blank or "1.5" leaves the line out.
    val filled = lines.filter { it.med != null && (it.qty.toIntOrNull() ?: 0) > 0 }
    // First line with typed figures but no medicine picked, or -1.
    val noMedAt = lines.indexOfFirst { it.med == null && (it.qty + it.buy + it.sell + it.batch + it.exp).isNotBlank() }
    // Unparsable figures count as 0. For example, buy "12.5" with qty "4" adds 50.0.
    val totBuy = filled.sumOf { (it.buy.toDoubleOrNull() ?: 0.0) * (it.qty.toDoubleOrNull() ?: 0.0) }
    Box(
        Modifier.fillMaxSize().focusRequester(ctrlS).focusTarget()
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown || !(ev.isCtrlPressed || ev.isMetaPressed)) return@onPreviewKeyEvent false
                // Only Ctrl+S, or Cmd+S where Meta is the modifier, is taken. Every other key
                // passes through to the focused field.
                if (ev.key != Key.S) return@onPreviewKeyEvent false
                save(noMedAt, vm, filled, supplier, invNo, lines, nextId)
                // Consuming the event keeps the "s" from being typed into whichever cell has
                // focus.
                true   // handled
            },
    ) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
            Column(Modifier.weight(1f)) {
                Txt(tr("স্টক তোলা", "Stock in"), size = 17.sp, weight = FontWeight.ExtraBold)
                Txt(tr("সাপ্লায়ারের চালান তুলুন — Tab চেপে ঘর বদলান", "Enter the supplier's challan — Tab moves to the next cell"),
                    color = Rx.ink2, size = 12.5.sp)
            }
            Column(Modifier.width(220.dp)) { FieldLabel(tr("সাপ্লায়ার", "Supplier"))
                // Suppliers on file that match what is typed, the exact match left out.
                val hits =
                    if (supplierFocused && supplier.value.isNotBlank()) state.suppliers.filter {
                        // Matching ignores case and surrounding spaces. A name typed or picked in
                        // full drops out of its own list.
                        it.contains(supplier.value.trim(), ignoreCase = true) &&
                            !it.equals(supplier.value.trim(), ignoreCase = true)
                    }.take(6) else emptyList()
                var supHi by remember { mutableStateOf(0) }
                // When hits is empty this is -1. It is never used as an index then, because the
                // key handler and the popup both bail out on an empty list.
                val supAt = supHi.coerceAtMost(hits.lastIndex)
                Box(Modifier) {
                    // Typing changes the list, so the highlight goes back to the first hit.
                    PInput(supplier.value, { supplier.value = it; supHi = 0 },
                        placeholder = tr("নাম লিখুন…", "Type a name…"),
                        modifier = Modifier.onFocusChanged { supplierFocused = it.isFocused }.onPreviewKeyEvent { ev ->
                            val pick = hits.isNotEmpty()
                            // With no suggestions shown, arrows and Enter keep their normal field
                            // behaviour.
                            if (ev.type != KeyEventType.KeyDown || !pick) return@onPreviewKeyEvent false
                            when (ev.key) {
                                Key.DirectionDown -> { supHi = (supAt + 1).coerceAtMost(hits.lastIndex); true }
                                Key.DirectionUp   -> { supHi = (supAt - 1).coerceAtLeast(0); true }
                                // Enter copies the highlighted name into the field. That name then
                                // matches exactly and leaves the list.
                                Key.Enter, Key.NumPadEnter -> { supplier.value = hits[supAt]; true }
                                else -> false
                            }
                        })
                    // Shown only while the supplier field has focus and holds text, since hits is
                    // empty otherwise.
                    if (hits.isNotEmpty()) SuggestPopup(width = 280.dp) {
                        hits.forEachIndexed { i, name ->
                            com.tn.rxindexpharmapos.ui.components.PPopMenuOption(name, supAt == i) {
                                supplier.value = name
                            }
                        }
                    }
                }
            }
            Column(Modifier.width(130.dp)) { FieldLabel(tr("চালান নং", "Challan no.")); PInput(invNo.value, { invNo.value = it }, placeholder = "INV-…") }
            Column(Modifier.width(118.dp)) { FieldLabel(tr("তারিখ", "Date")); Txt(bnDateY(nowMillis()), Modifier.padding(vertical = 10.dp), color = Rx.ink2, size = 13.5.sp) }
        }
        // Only this middle part scrolls. Its weight keeps the header and the totals bar fixed.
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp)).background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(13.dp))) {
            Row(Modifier.fillMaxWidth().background(Rx.ledgerHead)
                .border(1.dp, Rx.line2, RoundedCornerShape(0.dp)).padding(start = 12.dp, end = 12.dp, top = 9.dp, bottom = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                GridHead(tr("ওষুধ", "Medicine"), Modifier.weight(1.6f))
                GridHead(tr("পরিমাণ", "Qty"), Modifier.width(66.dp), end = true)
                GridHead(tr("ইউনিট", "Unit"), Modifier.width(82.dp))
                GridHead(tr("পিস/পাতা", "Pcs/strip"), Modifier.width(56.dp), end = true)
                GridHead(tr("বক্সে", "Per box"), Modifier.width(BOX_W), end = true)
                GridHead(tr("কেনা ৳", "Buy ৳"), Modifier.width(72.dp), end = true)
                GridHead(tr("বিক্রি ৳", "Sell ৳"), Modifier.width(78.dp), end = true)
                GridHead(tr("ব্যাচ", "Batch"), Modifier.width(84.dp))
                GridHead(tr("মেয়াদ", "Expiry"), Modifier.width(84.dp))
                GridHead(tr("সতর্ক সীমা", "Warn at"), Modifier.width(LEVEL_W), end = true)
                GridHead(tr("মার্জিন", "Margin"), Modifier.width(60.dp), end = true)
            }
            // The row's position is looked up again at edit time, because the loop index may be
            // stale by then. A line that is gone is ignored.
            lines.forEachIndexed { i, l ->
                PurchaseRow(l, i == lines.lastIndex, state.meds, vm::catalogueHits,
                    { edit -> val at = lines.indexOf(l); if (at >= 0) lines[at] = edit(l) },
                    { med ->
                        val at = lines.indexOf(l)
                        if (at >= 0) lines[at] = l.copy(med = med)
                        // Picking a medicine on the last line appends a fresh blank line, so there
                        // is always an empty row to type into.
                        if (at == lines.lastIndex) lines.add(PurLine(nextId.value++, null, "", PosUnit.STRIP, "", "", "", ""))
                    })
            }
        }
        Row(Modifier.padding(top = 10.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon("search", 14.dp, Rx.ink3)
            Txt(tr("দোকানের ওষুধ, পুরো ক্যাটালগ — না পেলে নতুন পণ্য হিসেবে যোগ করুন · শেষ লাইনে লিখলেই নতুন লাইন খুলবে",
                "Your shop's medicines and the whole catalogue — if it is not there, add it as a new item · typing on the last line opens a new one"),
                color = Rx.ink3, size = 12.sp)
        }
        // The per-box hint appears only while some line is priced by the box.
        if (lines.any { it.unit == PosUnit.BOX }) {
            Row(Modifier.padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                RxIcon("package", 14.dp, Rx.ink3)
                Txt(tr("বক্সে: বক্সে কত পাতা (ট্যাবলেট, ক্যাপসুল) বা কত পিস (ভায়াল, বোতল, টিউব) — একবার লিখলে ওষুধটি মনে রাখবে",
                    "Per box: strips in a box of tablets or capsules, pieces in a box of vials, bottles or tubes — typed once, the medicine keeps it"),
                    color = Rx.ink3, size = 12.sp)
            }
        }
        Row(Modifier.padding(bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon("alert", 14.dp, Rx.ink3)
            Txt(tr("সতর্ক সীমা: এতটা বাকি থাকলে অ্যালার্টে জানাবে, বিক্রির সময়ও বলবে — খালি রাখলে বিক্রির গতি দেখে জানাবে",
                "Warn at: Alerts tells you when this much is left, and so does the sale that reaches it — left empty, the sales pace decides"),
                color = Rx.ink3, size = 12.sp)
        }
        }
        Row(Modifier.fillMaxWidth().background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp)).padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Counts only filled lines. Lines without a medicine or a positive quantity are not
            // included.
            Txt(tr(bn(filled.size) + " লাইন", bn(filled.size) + " line" + plural(filled.size)),
                color = Rx.ink2, size = 13.sp)
            Spacer(Modifier.weight(1f))
            Txt(tr("মোট কেনা", "Total buy"), color = Rx.ink2, size = 13.sp)
            Money(totBuy, size = 21.sp)
            Btn(BtnKind.PRIMARY, icon = "save",
                enabled = filled.isNotEmpty() || noMedAt >= 0,
                onClick = { save(noMedAt, vm, filled, supplier, invNo, lines, nextId) }) {
                Txt(tr("সংরক্ষণ", "Save"))
            }
        }
    }
    }
}

@Composable
private fun GridHead(text: String, modifier: Modifier, end: Boolean = false) =
    Txt(text, modifier, color = Rx.ink2, size = 11.5.sp, weight = FontWeight.ExtraBold,
        align = if (end) TextAlign.End else TextAlign.Start)
