/*
 * Builds the stock-in screen: a supplier and challan header, an editable grid of purchase lines,
 * and a footer with the line count, total buy and a save button. Lines are immutable PurLine
 * values kept in one snapshot list owned by PurchaseScreen. Each PurchaseRow edits its own line
 * through an update callback that swaps in a new copy, and picking a medicine goes through
 * pickMed, which fills prices and strip size and may append a blank trailing line. The supplier
 * and medicine suggestion popups share SuggestPopup, SuggestRow and UnderField, and arrow, Enter,
 * Tab and Escape keys steer them while the text field keeps focus. Saving, by the button or
 * Ctrl/Meta+S, runs saveLines, which checks rules in a fixed order, stops at the first failure
 * with a toast, and otherwise hands ReceiveLine values to the view model, clearing the grid only
 * when the save succeeds.
 */
package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDateY
import com.tn.rxindexpharmapos.domain.boxPieces
import com.tn.rxindexpharmapos.domain.boxUnit
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.expFromMMYY
import com.tn.rxindexpharmapos.domain.levelPieces
import com.tn.rxindexpharmapos.domain.levelText
import com.tn.rxindexpharmapos.domain.marginPct
import com.tn.rxindexpharmapos.domain.matchesSearch
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.next
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.repriceForUnit
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.StockBadge
import com.tn.rxindexpharmapos.ui.components.Tag
import com.tn.rxindexpharmapos.ui.components.TagTone
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.bottomBorder
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.receiveStock
import com.tn.rxindexpharmapos.ui.pos.ReceiveLine
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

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
 * Every piece of screen state is held in remembered holders, so it survives recomposition. The
 * derived values below (filled lines, the first unpicked line and the total buy) are recomputed
 * from the list on each recomposition, so the footer, the save button and the Ctrl+S handler all
 * see the grid as it is now.
 */
@Composable
fun PurchaseScreen(state: PosUiState, vm: PosViewModel) {
    // Kept as a MutableState rather than a delegate, because helpers such as saveLines and
    // SuggestList read or write it directly.
    val supplier = remember { mutableStateOf("") }
    var supplierFocused by remember { mutableStateOf(false) }
    val invNo = remember { mutableStateOf("") }
    // Starts at 2 because the first line below is created with id 1. Ids let updateLine find a
    // line after others move, and they key each row's remembered state.
    val nextId = remember { mutableStateOf(2) }
    val lines = remember {
        // The grid opens with one empty STRIP line. pickMed adds further blank lines as medicines
        // are picked on the last line.
        mutableStateListOf(PurLine(1, null, "", PosUnit.STRIP, "", "", "", ""))
    }
    // Keep keyboard focus on this screen so Ctrl-S works the moment it opens.
    val ctrlS = remember { FocusRequester() }
    // runCatching keeps a failed focus request, such as one made before the requester is attached,
    // from throwing out of the effect.
    LaunchedEffect(Unit) { runCatching { ctrlS.requestFocus() } }

    // A line counts as filled only when it has a medicine and its quantity parses as a whole
    // number above zero. For example, "3" counts, while "", "0" and "1.5" do not; toIntOrNull
    // gives null or 0 for those, and null becomes 0.
    val filled = lines.filter { it.med != null && (it.qty.toIntOrNull() ?: 0) > 0 }
    // First line with typed figures but no medicine picked, or -1.
    val noMedAt = lines.indexOfFirst { it.med == null && (it.qty + it.buy + it.sell + it.batch + it.exp).isNotBlank() }
    // Each buy cell is a price for the line's own unit, so it is multiplied by the quantity. Buy
    // "45.50" with qty "3" adds 136.5. Blank or unreadable cells count as 0.
    val totBuy = filled.sumOf { (it.buy.toDoubleOrNull() ?: 0.0) * (it.qty.toDoubleOrNull() ?: 0.0) }
    // The Box is the focus target that ctrlS points at. Its preview handler runs before any
    // focused child's, so Ctrl+S is caught even while a grid cell is being edited.
    Box(
        Modifier.fillMaxSize().focusRequester(ctrlS).focusTarget()
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown || !(ev.isCtrlPressed || ev.isMetaPressed)) return@onPreviewKeyEvent false
                // Returning false for any other key lets it go on to the focused field, so
                // ordinary typing is untouched.
                if (ev.key != Key.S) return@onPreviewKeyEvent false
                // The lambda is rebuilt on each recomposition, so it passes the noMedAt and filled
                // values of the latest state.
                saveLines(noMedAt, vm, filled, supplier, invNo, lines, nextId)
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
                        it.contains(supplier.value.trim(), ignoreCase = true) &&
                            !it.equals(supplier.value.trim(), ignoreCase = true)
                    }.take(6) else emptyList()
                // supHi is the highlighted suggestion. Each edit resets it to 0, so a new list
                // starts at its top.
                var supHi by remember { mutableStateOf(0) }
                // The highlight is clamped to the list, because the list can shrink while supHi
                // keeps an old index. With three hits and supHi 5, supAt is 2.
                val supAt = supHi.coerceAtMost(hits.lastIndex)
                Box(Modifier) {
                    PInput(supplier.value, { supplier.value = it; supHi = 0 },
                        placeholder = tr("নাম লিখুন…", "Type a name…"),
                        modifier = Modifier.onFocusChanged { supplierFocused = it.isFocused }.onPreviewKeyEvent { ev ->
                            val pick = hits.isNotEmpty()
                            // Keys are taken over only while suggestions are shown, so Enter and
                            // the arrows behave normally otherwise.
                            if (ev.type != KeyEventType.KeyDown || !pick) return@onPreviewKeyEvent false
                            when (ev.key) {
                                Key.DirectionDown -> { supHi = (supAt + 1).coerceAtMost(hits.lastIndex); true }
                                Key.DirectionUp   -> { supHi = (supAt - 1).coerceAtLeast(0); true }
                                // Writing the chosen name makes it the exact match, which the
                                // filter above removes from the list. Names that merely contain it
                                // can still remain.
                                Key.Enter, Key.NumPadEnter -> { supplier.value = hits[supAt]; true }
                                else -> false
                            }
                        })
                    // The popup anchors to this Box through UnderField and opens only while there
                    // are hits.
                    if (hits.isNotEmpty()) SuggestPopup(width = 280.dp) {
                        SuggestList(hits, supAt, supplier)
                    }
                }
            }
            Column(Modifier.width(130.dp)) { FieldLabel(tr("চালান নং", "Challan no.")); PInput(invNo.value, { invNo.value = it }, placeholder = "INV-…") }
            // The date is read fresh from the clock for display only. saveLines does not pass it
            // on.
            Column(Modifier.width(118.dp)) { FieldLabel(tr("তারিখ", "Date")); Txt(bnDateY(nowMillis()), Modifier.padding(vertical = 10.dp), color = Rx.ink2, size = 13.5.sp) }
        }
        // Only this middle part scrolls. The header row above and the footer below stay in place
        // however many lines the challan has.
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
            // Rows are composed in list order, and only the last one gets the "+ Type a medicine"
            // placeholder.
            lines.forEachIndexed { i, l ->
                PurchaseRow(l, i == lines.lastIndex, state.meds, vm::catalogueHits,
                    { edit -> val at = lines.indexOf(l); if (at >= 0) lines[at] = edit(l) },
                    { med -> onMedPicked(l, lines, nextId, med) })
            }
        }
        Row(Modifier.padding(top = 10.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon("search", 14.dp, Rx.ink3)
            Txt(tr("দোকানের ওষুধ, পুরো ক্যাটালগ — না পেলে নতুন পণ্য হিসেবে যোগ করুন · শেষ লাইনে লিখলেই নতুন লাইন খুলবে",
                "Your shop's medicines and the whole catalogue — if it is not there, add it as a new item · typing on the last line opens a new one"),
                color = Rx.ink3, size = 12.sp)
        }
        // The per-box hint appears only while at least one line is counted in boxes, which is when
        // the Per box column has inputs.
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
        // The footer sits outside the scrolling column, so the total and the save button stay
        // visible.
        Row(Modifier.fillMaxWidth().background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp)).padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only filled lines are counted, matching what saveLines would send.
            Txt(tr(bn(filled.size) + " লাইন", bn(filled.size) + " line" + plural(filled.size)),
                color = Rx.ink2, size = 13.sp)
            Spacer(Modifier.weight(1f))
            Txt(tr("মোট কেনা", "Total buy"), color = Rx.ink2, size = 13.sp)
            Money(totBuy, size = 21.sp)
            Btn(BtnKind.PRIMARY, icon = "save",
                enabled = filled.isNotEmpty() || noMedAt >= 0,
                onClick = { saveLines(noMedAt, vm, filled, supplier, invNo, lines, nextId) }) {
                SaveButtonContent()
            }
        }
    }
    }
}

/**
 * Column heading. With end set, it right-aligns to sit over the right-aligned figures that numeric
 * GridInputs show.
 */
@Composable
private fun GridHead(text: String, modifier: Modifier, end: Boolean = false) =
    Txt(text, modifier, color = Rx.ink2, size = 11.5.sp, weight = FontWeight.ExtraBold,
        align = if (end) TextAlign.End else TextAlign.Start)

/**
 * One grid line, held as the text the user typed. Every edit produces a copy, and numbers stay
 * strings until saveLines parses them. med stays null until a suggestion is picked, and id is what
 * updateLine and the rows' remembered state key on.
 */
private data class PurLine(
    val id: Int,
    val med: Med?,
    val qty: String,
    val unit: PosUnit,
    val buy: String,
    val sell: String,
    val batch: String,
    val exp: String,
    /** Strip size for this line, as typed. */
    val stripPc: String = "10",
    /** Stock left, as typed. */
    val level: String = "",
    /** The level as first shown; the level is saved only when it differs from this. */
    val levelWas: String = "",
    /** Box size as typed; used to count the pieces in a box. */
    val box: String = "",
) {
    // A blank, unreadable, zero or negative strip size falls back to 10. For example, "12" gives
    // 12, while "0" and "" give 10.
    val stripPcOrDefault get() = stripPc.toIntOrNull()?.takeIf { it > 0 } ?: 10

    // The unit a box is counted in is worked out from the medicine's form. With no medicine, an
    // empty form is passed.
    val boxCountUnit get() = boxUnit(med?.form.orEmpty())

    /** Whether the strip size affects how this line's unit is counted. */
    val stripMatters: Boolean get() =
        unit != PosUnit.PC && !(unit == PosUnit.BOX && boxCountUnit == PosUnit.PC)

    // Asks boxPieces using the form, the strip size and the typed box count, where a blank or
    // unreadable count becomes 0. When boxPieces returns null, a box is taken as ten strips; with
    // 10 pieces a strip, that is 100.
    private fun boxPcAt(stripPc: Int) =
        boxPieces(med?.form.orEmpty(), stripPc, box.toIntOrNull() ?: 0) ?: (stripPc * 10)

    /** Pieces in a box, from the strip size and the typed box size. */
    val boxPcOrDefault get() = boxPcAt(stripPcOrDefault)

    /** Reprice the lines that still hold the medicine's own price — a user's own price stays. */
    private fun repricedTo(next: PurLine): PurLine {
        // Without a medicine there is no list price to compare against, so the new copy is
        // returned as it is.
        val m = med ?: return next
        // was and now are the piece counts of one unit before and after the change. The strip size
        // and box size of each copy are used for its own count.
        val was = unit.pieces(stripPcOrDefault, boxPcOrDefault)
        val now = next.unit.pieces(next.stripPcOrDefault, next.boxPcOrDefault)
        // A price is rescaled only while it still equals the medicine's figure times the old piece
        // count, compared as money2 text. With buy 4.5 and was 10, the cell reads "45.00"; if the
        // strip becomes 12, it turns into "54.00". A typed "45" is treated as the user's own price
        // and left alone.
        return next.copy(
            buy = if (m.buy > 0 && buy == money2(m.buy * was)) money2(m.buy * now) else next.buy,
            sell = if (m.pc > 0 && sell == money2(m.pc * was)) money2(m.pc * now) else next.sell,
        )
    }

    /** Sets the box size and reprices the line. */
    fun withBox(typed: String): PurLine = repricedTo(copy(box = typed))

    // The level is counted in strips only for a picked medicine whose form defaults to STRIP, and
    // on a PC line only when its strip size is known. Any other case counts in pieces.
    val levelUnit get() = if (med != null && defaultUnit(med.form) == PosUnit.STRIP &&
        (unit != PosUnit.PC || med.stripKnown)) PosUnit.STRIP else PosUnit.PC

    /** Pieces in one level unit. */
    private val levelPer: Int get() =
        levelUnit.pieces(if (unit != PosUnit.PC) stripPcOrDefault else med?.stripPc ?: stripPcOrDefault)

    /** What the level should become — null when it wasn't touched, so stock moves only when asked. */
    val levelPiecesToSave get() = if (level == levelWas) null else levelPieces(level, levelPer)

    /** True when a changed level can't be read. */
    val levelBad get() = level != levelWas && levelPieces(level, levelPer) == null

    /** Fills an untouched level from the item's low-stock mark. */
    fun refilled(): PurLine =
        if (level != levelWas) this
        else copy(level = med?.lowAt?.takeIf { it > 0 }?.let { levelText(it, levelPer) } ?: "").let { it.copy(levelWas = it.level) }

    // After repricing, the level is refilled so that an untouched level is recomputed for the new
    // strip size. A level the user has edited is kept.
    fun withStrip(typed: String): PurLine =
        repricedTo(copy(stripPc = typed)).refilled()
}

/**
 * One editable grid line with its medicine search. The search state is keyed by l.id, so a row
 * position reused for a different line, as happens after a save, starts clean.
 */
@Composable
private fun PurchaseRow(
    l: PurLine, isLast: Boolean,
    meds: List<Med>,
    searchCatalogue: suspend (String) -> List<Med>,
    onUpd: ((PurLine) -> PurLine) -> Unit,
    onPick: (Med) -> Unit
) {
    // null means the user is not editing the name, and the field shows the picked medicine
    // instead. It is kept as a MutableState so that suggestionList can clear it after a pick.
    val queryState = remember(l.id) { mutableStateOf<String?>(null) }
    var query by queryState
    var focused by remember(l.id) { mutableStateOf(false) }
    var hi by remember(l.id) { mutableStateOf(0) }
    // The trimmed query drives every lookup, so leading or trailing spaces never start a search.
    val q = (query ?: "").trim()
    val openSuggest = focused && q.isNotEmpty()

    // Catalogue lookup: debounced by 120ms, only while the field is focused
    // and the query has at least two characters.
    var catHits by remember(l.id) { mutableStateOf<List<Med>>(emptyList()) }
    // Records which query catHits answer. Results that arrive for an older query are therefore not
    // shown against the current one.
    var catFor by remember(l.id) { mutableStateOf<String?>(null) }
    // The effect restarts whenever q or focus changes, which cancels a pending delay. Only a pause
    // in typing of 120 ms lets the catalogue search run.
    LaunchedEffect(q, focused) {
        if (focused && q.length >= 2) {
            delay(120)
            catHits = searchCatalogue(q)
            catFor = q
        } else {
            // Losing focus or dropping under two characters clears both, so stale catalogue hits
            // vanish at once.
            catHits = emptyList(); catFor = null
        }
    }

    // Shop medicines are filtered in memory on every recomposition, and at most six are kept.
    val local = if (openSuggest) meds.filter { it.matchesSearch(q) }.take(6) else emptyList()
    // Catalogue hits are shown only once they belong to the current query, so they appear a moment
    // after the local ones.
    val cat = if (openSuggest && catFor == q) catHits.take(6) else emptyList()
    // The new-item row is offered only once the catalogue has answered for
    // this query and nothing matched locally or there.
    val offerNew = openSuggest && q.length >= 2 && catFor == q && (local + cat).isEmpty()
    // local results first, catalogue below, the new-item row last
    val res: List<Med> = local + cat + listOfNotNull(if (offerNew) newItem(q) else null)
    // The highlight is clamped from both ends. With five results and hi 7, hiAt is 4; with no
    // results, lastIndex is -1 and the lower clamp lifts it to 0, but onKey returns early before
    // using it.
    val hiAt = hi.coerceAtMost(res.lastIndex).coerceAtLeast(0)
    // margin % from the buy and sell cells of this line
    val mgn = marginPct(l.buy.toDoubleOrNull(), l.sell.toDoubleOrNull())

    // Up/Down move the highlight, Enter picks, Esc clears the query.
    fun onKey(ev: KeyEvent): Boolean {
        // With no suggestions shown, every key passes through to the field untouched.
        if (ev.type != KeyEventType.KeyDown || res.isEmpty()) return false
        return when (ev.key) {
            // The highlight stops at the ends of the list rather than wrapping.
            Key.DirectionDown -> { hi = (hiAt + 1).coerceAtMost(res.lastIndex); true }
            Key.DirectionUp   -> { hi = (hiAt - 1).coerceAtLeast(0); true }
            // The pick goes to the parent by medicine, and clearing the query makes the field show
            // the picked name.
            Key.Enter, Key.NumPadEnter -> { onPick(res[hiAt]); query = null; true }
            // Tab picks the highlighted line too, but is never consumed,
            // so focus still moves on.
            Key.Tab   -> { if (!ev.isShiftPressed) { onPick(res[hiAt]); query = null }; false }
            // Escape drops the typed text. The field falls back to the picked medicine's name, or
            // to blank on a line with none.
            Key.Escape -> { query = null; true }
            else -> false
        }
    }

    Row(
        Modifier.fillMaxWidth()
            // a line without a picked medicine gets a light wash
            .background(if (l.med != null) Color.Transparent else Color(0xFFFDFCF8))
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        // The medicine cell's width in pixels, measured on layout, so the popup can be at least as
        // wide as the cell.
        var cellWidth by remember { mutableStateOf(0) }
        // medicine field, wrapped so the completion popup can anchor to its box
        Box(Modifier.weight(1.6f).onSizeChanged { cellWidth = it.width }, contentAlignment = Alignment.TopStart) {
            // On focus, the query is set to the picked medicine's brand and strength, so the user
            // edits that text rather than an empty field. The "(new)" suffix is only shown while
            // unfocused. Text typed without a pick turns red once focus leaves.
            GridInput(
                // what was typed wins over the picked medicine's name
                value = query ?: (l.med?.let { m ->
                    "${m.brand} ${m.strength}".trim() + (if (m.isNewItem()) tr(" (নতুন)", " (new)") else "")
                } ?: ""),
                onValueChange = { query = it; hi = 0 },
                placeholder = if (isLast) tr("+ ওষুধ লিখুন…", "+ Type a medicine…") else tr("ওষুধ…", "Medicine…"),
                bold = l.med != null,
                textColor =
                    if (l.med == null && !focused && q.isNotEmpty()) Rx.red else Rx.ink,
                fieldModifier = Modifier
                    .onFocusChanged { focused = it.isFocused; if (it.isFocused) query = l.med?.let { m -> "${m.brand} ${m.strength}".trim() } ?: query }
                    .onPreviewKeyEvent(::onKey)
            )
            // suggestions, at least 460dp wide
            if (res.isNotEmpty()) {
                val density = LocalDensity.current
                // The cell width is converted from pixels to dp and raised to 460 dp, so narrow
                // cells still get a readable list.
                SuggestPopup(maxOf(with(density) { cellWidth.toDp() }, 460.dp), true) {
                    // The row passes its queryState, so a mouse pick clears the query just as
                    // Enter does.
                    suggestionList(res, hiAt, onPick, queryState)
                }
            }
        }
        // The quantity is stored as typed. It only counts toward filled lines and the total once
        // it reads as a positive whole number.
        GridInput(
            l.qty, { v -> onUpd { it.copy(qty = v) } }, modifier = Modifier.width(66.dp),
            placeholder = "0", numeric = true, bold = true
        )
        // unit picker
        Box(Modifier.width(82.dp), contentAlignment = Alignment.TopStart) {
            // Each click steps the line to the next unit through toNextUnit, which also rescales
            // the prices. The whole change goes through onUpd as one edit.
            Row(
                Modifier.clip(RoundedCornerShape(8.dp)).border(1.dp, Rx.line2, RoundedCornerShape(8.dp))
                    .background(Rx.paper)
                    .clickable { onUpd { l0 -> toNextUnit(l0) } }
                    .padding(horizontal = 8.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                Txt(l.unit.label, modifier = Modifier.weight(1f), size = 12.5.sp, weight = FontWeight.Bold)
                RxIcon("chevD", 11.dp, Rx.ink, 2f)
            }
        }
        // strips per pack, asked only where the line needs it
        if (!l.stripMatters) Box(Modifier.width(56.dp))
        else GridInput(
            l.stripPc, { v -> updateStrip(onUpd, v) }, modifier = Modifier.width(56.dp),
            placeholder = if (l.med?.stripKnown == false) "?" else "10", numeric = true
        )
        // box count, only on a BOX line
        if (l.unit !== PosUnit.BOX) Box(Modifier.width(BOX_W))
        else Row(Modifier.width(BOX_W), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            // The box count input is filtered to at most four digits by updateBox, which also
            // reprices the line.
            GridInput(l.box, { v -> updateBox(onUpd, v) }, modifier = Modifier.weight(1f), placeholder = "?", numeric = true, bold = true)
            // The suffix shows whether the box count is in strips or pieces, following
            // boxCountUnit.
            Txt(l.boxCountUnit.short, color = Rx.ink3, size = 11.5.sp, maxLines = 1)
        }
        // Buy and sell keep only digits and dots, so letters typed here are dropped at once.
        GridInput(
            l.buy, { v -> updateBuy(onUpd, v) }, modifier = Modifier.width(72.dp),
            placeholder = "0.00", numeric = true
        )
        // sell price in green
        GridInput(
            l.sell, { v -> updateSell(onUpd, v) }, modifier = Modifier.width(78.dp),
            placeholder = "0.00", numeric = true, bold = true,
            textColor = Rx.green
        )
        // batch / expiry
        GridInput(l.batch, { v -> onUpd { it.copy(batch = v) } }, modifier = Modifier.width(84.dp), placeholder = "—")
        // The expiry keeps only digits and slashes, up to five characters. Its format is checked
        // only at save time.
        GridInput(
            l.exp, { v -> updateExpiry(onUpd, v) }, modifier = Modifier.width(84.dp),
            placeholder = "MM/YY", expiry = true
        )
        // unit level, tinted red when the line flags it as bad
        Row(Modifier.width(LEVEL_W), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            // The level is stored unfiltered. The red tint appears when levelBad finds a changed
            // value that levelPieces cannot read, and the same rule blocks saving.
            GridInput(
                l.level, { v -> onUpd { it.copy(level = v) } }, modifier = Modifier.weight(1f),
                placeholder = "—", numeric = true,
                textColor = if (l.levelBad) Rx.red else Rx.ink
            )
            // The unit suffix appears only for a picked medicine with something typed, because
            // levelUnit depends on the medicine.
            if (l.med != null && l.level.isNotBlank())
                Txt(l.levelUnit.short, color = Rx.ink3, size = 11.5.sp, maxLines = 1)
        }
        // margin %, gold under 10%
        Txt(
            mgn?.let { "$it%" } ?: "—",
            Modifier.width(60.dp),
            color = when {
                // No margin, because one of the prices is missing or unreadable, shows a grey
                // dash.
                mgn == null -> Rx.ink3
                // Below 10 the margin is gold, otherwise green. For example, 8 shows gold and 25
                // shows green.
                mgn < 10 -> Rx.goldInk
                else -> Rx.green
            },
            size = 12.5.sp,
            weight = FontWeight.ExtraBold,
            family = FontFamily.Default,
            align = TextAlign.End
        )
    }
}

/**
 * Shared popup shell for both suggestion lists: a white, rounded, shadowed column of fixed width,
 * placed by UnderField.
 */
@Composable
private fun SuggestPopup(
    width: Dp,
    keys: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val inset = 8.dp
    val shape = RoundedCornerShape(12.dp)
    // The 8 dp inset is turned into pixels here, because PopupPositionProvider works in integer
    // pixels.
    val offset = with(LocalDensity.current) { inset.roundToPx() }
    // Non-focusable popup placed under its field.
    Popup(
        popupPositionProvider =
            UnderField(
                offset,
            ),
        properties =
            androidx.compose.ui.window
                .PopupProperties(focusable = false),
    ) {
        // Clipping comes before the background, so the white fill follows the rounded corners.
        androidx.compose.foundation.layout.Column(
            Modifier
                .width(width)
                .clip(shape)
                .background(Color.White)
                .shadow(14.dp, shape),
            content = content,
        )
    }
}

/**
 * One clickable suggestion line, with a highlight colour for keyboard selection and a lighter one
 * on mouse hover.
 */
@Composable
private fun SuggestRow(
    hi: Boolean,
    last: Boolean,
    onPick: () -> Unit,
    newItem: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // pointerInput(Unit) is never restarted. Reading onPick through rememberUpdatedState makes a
    // press call the latest callback rather than the one from the first composition.
    val pick by androidx.compose.runtime.rememberUpdatedState(onPick)
    val src =
        androidx.compose.runtime.remember {
            // The interaction source is remembered so hover state carries across recompositions of
            // the row.
            androidx.compose.foundation.interaction
                .MutableInteractionSource()
        }
    val hovered by src.collectIsHoveredAsState()
    // The keyboard highlight wins over hover. The new-item row gets its own highlight colour.
    val bg =
        when {
            hi && newItem -> Rx.terraLt
            hi -> Rx.greenLt
            hovered -> Rx.paper
            else -> Color.White
        }
    Row(
        Modifier
            .fillMaxWidth()
            .background(bg)
            .then(if (last) Modifier else Modifier.bottomBorder(Rx.line))
            .hoverable(src)
            .pointerInput(Unit) {
                // Pick as soon as the row is pressed.
                awaitEachGesture {
                    // The row picks on the press itself, not on release, and still picks when
                    // another handler has already consumed the down event.
                    awaitFirstDown(requireUnconsumed = false)
                    pick()
                }
            }
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

// This part of the screen file shows the medicine suggestion row: the brand,
// the strength, the joined details, the stock state and the price with its
// strip or pack hint.
@Composable
private fun RowScope.MedSuggestion(m: Med) {
    // The brand and strength sit in one line, with the strength left out when blank.
    Column(Modifier.weight(1f)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
            Txt(m.brand, fontSize = 14.5.sp, weight = FontWeight.Bold, family = posMoneyFamily, maxLines = 1)
            if (m.strength.isNotBlank()) Txt(m.strength, color = Rx.ink2, fontSize = 12.5.sp, family = posMoneyFamily, maxLines = 1)
        }
        // Blank parts are dropped before joining. For example, form "Tablet", an empty generic and
        // maker "M" give "Tablet · M".
        Txt(
            listOf(m.form, m.generic, m.maker).filter { it.isNotBlank() }.joinToString(" · "),
            color = Rx.ink3, fontSize = 12.sp, family = posMoneyFamily, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
    // Stocked medicines show their stock badge. Anything else came from the catalogue and is
    // tagged as such.
    if (m.stocked) StockBadge(m) else Tag(tr("ক্যাটালগ", "Catalogue"), TagTone.INFO, true)
    Column(Modifier.width(76.dp), horizontalAlignment = Alignment.End) {
        // The price shown is m.pc when above zero, otherwise a "No price" note.
        if (m.pc > 0) {
            Money(m.pc, size = 13.5.sp)
            Txt(tr("প্রতি পিস", "per piece"), color = Rx.ink3, fontSize = 10.5.sp, maxLines = 1)
        } else {
            Txt(tr("দাম নেই", "No price"), color = Rx.ink3, fontSize = 11.5.sp, weight = FontWeight.SemiBold, maxLines = 1)
        }
        // A pack hint is shown only for forms that default to strips. A known strip size wins over
        // packPc, and with neither nothing is shown.
        if (defaultUnit(m.form) == PosUnit.STRIP) {
            val hint = when {
                m.stripKnown -> tr("পাতায় ${m.stripPc.bn()}টি", "${m.stripPc.bn()} a strip")
                m.packPc != null -> tr("প্যাক ${m.packPc.bn()}টি", "Pack of ${m.packPc.bn()}")
                else -> null
            }
            hint?.let { Txt(it, color = Rx.ink3, fontSize = 10.5.sp, maxLines = 1) }
        }
    }
}

// Suggestion row offering to add a name that is not in the catalogue as a new item.
@Composable
private fun RowScope.NewItemSuggestion(name: String, hi: Boolean) {
    // The icon circle turns white when highlighted, so it stands out on the terra row background.
    Box(Modifier.size(30.dp).clip(CircleShape).background(if (hi) Color.White else Rx.terraLt),
        contentAlignment = Alignment.Center) { RxIcon("plus", size = 15.dp, color = Rx.terra, strokeWidth = 2.2f) }
    Column(Modifier.weight(1f)) {
        Txt(tr("নতুন পণ্য: “$name”", "New item: “$name”"), size = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Txt(tr("ক্যাটালগে নেই — কেনা ও বিক্রি দাম নিজে লিখুন", "Not in the catalogue — write the buy and sell price yourself"), color = Rx.ink3, size = 12.sp, maxLines = 1)
    }
}

/**
 * Passes the line's id rather than its index, so the pick lands on the right line even if lines
 * moved.
 */
private fun onMedPicked(
    l: PurLine,
    lines: SnapshotStateList<PurLine>,
    nextIdDelegate: MutableState<Int>,
    med: Med
) {
    pickMed(lines, nextIdDelegate, l.id, med)
}

private fun readSupplier(supplierDelegate: MutableState<String>): String {
    return supplierDelegate.value
}

private fun writeSupplier(supplierDelegate: MutableState<String>, s: String) {
    supplierDelegate.value = s
}

private fun readSupplierFocused(supplierFocusedDelegate: MutableState<Boolean>): Boolean {
    return supplierFocusedDelegate.value
}

private fun writeSupplierFocused(supplierFocusedDelegate: MutableState<Boolean>, focused: Boolean) {
    supplierFocusedDelegate.value = focused
}

/**
 * Takes the current counter as the new line's id, then advances it so the next blank line gets a
 * fresh one.
 */
private fun blankLine(nextIdDelegate: MutableState<Int>): PurLine {
    val nid = readNextId(nextIdDelegate)
    writeNextId(nextIdDelegate, nid + 1)
    return PurLine(nid, null, "", PosUnit.STRIP, "", "", "", "")
}

/**
 * Finds the line by id and replaces it with f's result. An id that is no longer in the list
 * changes nothing.
 */
private fun updateLine(lines: SnapshotStateList<PurLine>, id: Int, f: (PurLine) -> PurLine) {
    val i = lines.indexOfFirst { it.id == id }
    if (i >= 0) lines[i] = f(lines[i])
}

/**
 * A blank line is added only when the last line has a medicine. Picking on an earlier line, or an
 * empty list, adds nothing, so the grid keeps one trailing blank line.
 */
private fun ensureTrailingBlank(lines: SnapshotStateList<PurLine>, nextIdDelegate: MutableState<Int>) {
    if (lines.lastOrNull()?.med != null) lines.add(blankLine(nextIdDelegate))
}

/**
 * Applies a pick: the unit comes from the medicine's form, and the strip text comes from a known
 * strip size, then approvedStrip, then blank.
 */
private fun pickMed(lines: SnapshotStateList<PurLine>, nextIdDelegate: MutableState<Int>, id: Int, m: Med) {
    val unit = defaultUnit(m.form)
    val sp = when {
        m.stripKnown -> m.stripPc.toString()
        m.approvedStrip != null -> m.approvedStrip.toString()
        else -> ""
    }
    // Pieces per strip, falling back to 10 when unknown or not positive
    val spi = sp.toIntOrNull()?.takeIf { it > 0 } ?: 10
    // The display text sp goes into the strip cell, while spi prices the line. A blank strip still
    // prices at 10 pieces and shows the placeholder.
    updateLine(lines, id) { pickMedLine(m, unit, spi, sp, it) }
    // Runs after the update, so a pick on the last line is what opens a new blank one.
    ensureTrailingBlank(lines, nextIdDelegate)
}

/**
 * Checks the filled lines rule by rule and shows the first problem found as a toast; when every
 * line passes, sends them to the view model as one purchase with the supplier and invoice number.
 */
private fun saveLines(
    noMedAt: Int,
    vm: PosViewModel,
    filled: List<PurLine>,
    supplierDelegate: MutableState<String>,
    invNoDelegate: MutableState<String>,
    lines: SnapshotStateList<PurLine>,
    nextIdDelegate: MutableState<Int>
) {
    fun tr(bn: String, en: String) = com.tn.rxindexpharmapos.domain.tr(bn, en)
    // The rules run in this order, and each one returns after its toast, so only the first problem
    // is reported. An unpicked line with typed figures is reported by its 1-based position.
    if (noMedAt >= 0) {
        vm.toast(
            tr(
                "${bn(noMedAt + 1)} নম্বর লাইনে ওষুধ বাছা হয়নি — নাম লিখে তালিকা থেকে বেছে নিন",
                "No medicine is picked on line ${bn(noMedAt + 1)} — type the name and choose it from the list"
            ),
            true
        ); return
    }
    // Reached only when no unpicked line has figures. A grid of blank lines stops here.
    if (filled.isEmpty()) { vm.toast(tr("কোনো লাইন পূরণ হয়নি", "No line is filled in"), true); return }
    // A blank expiry is allowed. Only a typed expiry that expFromMMYY cannot read blocks the save.
    if (filled.any { it.exp.isNotBlank() && expFromMMYY(it.exp) == null }) {
        vm.toast(tr("মেয়াদ MM/YY আকারে লিখুন — যেমন ০৫/২৮", "Write the expiry as MM/YY — for example 05/28"), true); return
    }
    // Every filled line needs a buy price above zero; blank or unreadable counts as 0. The med!!
    // here is non-null because filled requires a medicine.
    filled.firstOrNull { (it.buy.toDoubleOrNull() ?: 0.0) <= 0.0 }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর কেনা দাম লিখুন — চালানেই লেখা থাকে", "Write the buy price of ${it.med!!.brand} — it is on the challan"), true); return }
    // A sell price is demanded only for new items. Known medicines may be saved without one.
    filled.firstOrNull { it.med!!.isNewItem() && (it.sell.toDoubleOrNull() ?: 0.0) <= 0.0 }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর বিক্রি দাম লিখুন", "Write the sell price of ${it.med!!.brand}"), true); return }
    // "!= false" also catches a blank or unreadable strip size, since toIntOrNull gives null
    // there. "0", "" and "1200" all fail, and lines whose unit ignores the strip size skip this
    // rule.
    filled.firstOrNull { it.stripMatters && it.stripPc.toIntOrNull()?.let { v -> v !in 1..1000 } != false }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর পাতায় কত পিস, ১–১০০০ লিখুন", "How many pieces in a strip of ${it.med!!.brand}? Write 1–1000"), true); return }
    filled.firstOrNull {
        // "!= true" works the same way: a BOX line needs a box count from 1 to 1000, and a blank
        // count fails.
        it.unit == PosUnit.BOX && it.box.toIntOrNull()?.let { v -> v in 1..1000 } != true
    }
        ?.let {
            vm.toast(
                tr(
                    "${it.med!!.brand}-এর বক্সে কত ${it.boxCountUnit.label}, লিখুন",
                    "How many ${it.boxCountUnit.short}s in a box of ${it.med!!.brand}? Write it"
                ),
                true
            ); return
        }
    // Stops on a level that was changed but cannot be read. Untouched levels pass, whatever they
    // hold.
    filled.firstOrNull { it.levelBad }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর সতর্ক সীমা সংখ্যায় লিখুন — যেমন ৩", "Write the warning level of ${it.med!!.brand} as a number — for example 3"), true); return }

    // The strip size is sent only where it matters, the box count only for BOX lines, and the
    // level only when it was changed. The view model therefore leaves the other fields alone.
    val lines2save = filled.map { l ->
        ReceiveLine(
            l.med!!,
            l.qty.toDoubleOrNull() ?: 0.0,
            l.unit,
            l.batch,
            l.exp,
            l.buy.toDoubleOrNull(),
            l.sell.toDoubleOrNull(),
            if (l.stripMatters) l.stripPcOrDefault else null,
            l.levelPiecesToSave,
            if (l.unit == PosUnit.BOX) l.box.toIntOrNull() else null
        )
    }
    // The grid is reset only when the view model reports saved. The supplier is kept, so the next
    // challan from the same supplier needs no retyping.
    vm.receiveStock(lines2save, readSupplier(supplierDelegate), readInvNo(invNoDelegate)) { saved ->
        if (saved) {
            // A successful save starts a fresh challan; a failed one keeps what was typed.
            writeInvNo(invNoDelegate, "")
            lines.clear()
            // Ids restart from 0 once the list is empty, so the new blank line gets id 0 and the
            // counter moves to 1.
            writeNextId(nextIdDelegate, 0)
            lines.add(blankLine(nextIdDelegate))
        }
    }
}

private fun readInvNo(invNoDelegate: MutableState<String>): String {
    return invNoDelegate.value
}

private fun writeInvNo(invNoDelegate: MutableState<String>, s: String) {
    invNoDelegate.value = s
}

private fun readNextId(nextIdDelegate: MutableState<Int>): Int {
    return nextIdDelegate.value
}

private fun writeNextId(nextIdDelegate: MutableState<Int>, i: Int) {
    nextIdDelegate.value = i
}

// Suggestion list for a purchase row and the helpers that update a purchase line from text input.

@Composable
private fun ColumnScope.suggestionList(
    res: List<Med>,
    hiAt: Int,
    onPick: (Med) -> Unit,
    query: androidx.compose.runtime.MutableState<String?>,
) {
    // Rows are built in res order, matching hiAt, so the keyboard highlight and the list line up.
    res.forEachIndexed { i, m ->
        val hi = i == hiAt
        val last = i == res.lastIndex
        // The pick lambda is remembered per medicine and query holder, so SuggestRow gets the same
        // callback across recompositions. It clears the query after picking, as Enter does.
        val onPickItem = remember(onPick, m, query) {
            { onPick(m); query.value = null }
        }
        val newItem = m.isNewItem()
        SuggestRow(hi = hi, last = last, onPick = onPickItem, newItem = newItem) {
            when {
                // The new-item row shows the typed name, which newItem stored as the brand.
                m.isNewItem() -> NewItemSuggestion(m.brand, hi)
                else -> MedSuggestion(m)
            }
        }
    }
}

// Moves the line to the next unit; switching to BOX with no box count fills it from the med,
// then buy and sell prices are rescaled to the new unit.
private fun toNextUnit(p: PurLine): PurLine {
    // The next unit comes from PosUnit.next.
    val u = p.unit.next()
    // Stepping into BOX with a blank box count fills it from the medicine's boxSize when that is
    // above zero, otherwise leaves it blank. A count already typed is kept.
    val box = if (u == PosUnit.BOX && p.box.isBlank()) p.copy(box = p.med?.boxSize?.takeIf { it > 0 }?.toString() ?: "") else p
    // Both sizes are read from the line after the box count is filled and before the unit changes,
    // and the same pair serves the old and the new unit.
    val k = box.stripPcOrDefault; val b = box.boxPcOrDefault
    // rescale leaves unreadable text alone and changes readable prices by the unit ratio. refilled
    // then recomputes an untouched level for the new unit.
    return box.copy(
        unit  = u,
        buy   = rescale(box.buy,   box.unit, u, k, b),
        sell  = rescale(box.sell,  box.unit, u, k, b)
    ).refilled()
}

/**
 * Keeps at most four digits of the typed text before repricing. For example, "12a" becomes "12".
 */
private fun stripDigits(v: String, p: PurLine): PurLine =
    p.withStrip(v.asciiDigits().filter { it.isDigit() }.take(4))

private fun updateStrip(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { stripDigits(v, it) }

/**
 * Same filtering for the box count, followed by withBox, which reprices the line against the new
 * box size.
 */
private fun boxDigits(v: String, p: PurLine): PurLine =
    p.withBox(v.asciiDigits().filter { it.isDigit() }.take(4))

private fun updateBox(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { boxDigits(v, it) }

private fun buyText(text: String, p: PurLine): PurLine =
    p.copy(buy = text.asciiDigits().filter { it.isDigit() || it == '.' })

private fun updateBuy(onUpd: ((PurLine) -> PurLine) -> Unit, text: String) =
    onUpd { buyText(text, it) }

private fun sellText(text: String, p: PurLine): PurLine =
    p.copy(sell = text.asciiDigits().filter { it.isDigit() || it == '.' })

private fun updateSell(onUpd: ((PurLine) -> PurLine) -> Unit, text: String) =
    onUpd { sellText(text, it) }

/**
 * Five characters fit exactly "MM/YY".
 */
private fun expiryText(v: String, p: PurLine): PurLine =
    p.copy(exp = v.asciiDigits().filter { it.isDigit() || it == '/' }.take(5))

private fun updateExpiry(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { expiryText(v, it) }

private fun stripPcText(v: String, p: PurLine): PurLine =
    p.copy(stripPc = v.asciiDigits().filter { it.isDigit() || it == '.' }.take(6))

private fun updateStripPc(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { stripPcText(v, it) }

/**
 * Borderless single-line cell used across the grid. numeric and expiry default to end and center,
 * so either pair of names sets the same alignment.
 */
@Composable
private fun GridInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    end: Boolean = false,
    center: Boolean = false,
    bold: Boolean = false,
    color: Color = Rx.ink,
    fieldModifier: Modifier = Modifier,
    // The same settings under the names other callers use: figures sit at the end, an expiry in
    // the middle.
    numeric: Boolean = end,
    expiry: Boolean = center,
    textColor: Color = color,
) {
    // The box alignment and the text alignment below follow the same choice, so the placeholder
    // and the typed text sit in the same place.
    val align =
        if (numeric) {
            Alignment.CenterEnd
        } else if (expiry) {
            Alignment.Center
        } else {
            Alignment.CenterStart
        }
    Box(modifier = modifier.padding(horizontal = 2.dp), contentAlignment = align) {
        // The placeholder is drawn behind the text field in the same Box and disappears as soon as
        // the value is non-empty.
        if (value.isEmpty()) Txt(placeholder, color = Rx.ink3, size = 13.5.sp, fontFamily = FontFamily.Default)
        val textAlign =
            if (numeric) {
                TextAlign.End
            } else if (expiry) {
                TextAlign.Center
            } else {
                TextAlign.Start
            }
        // fieldModifier comes first, so focus and key handlers from callers attach to the text
        // field itself rather than to the wrapping Box.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle =
                TextStyle(
                    color = textColor,
                    fontSize = 13.5.sp,
                    fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                    fontFamily = FontFamily.Default,
                    textAlign = textAlign,
                ),
            singleLine = true,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(Rx.green),
            modifier = fieldModifier.fillMaxWidth().padding(vertical = 8.dp),
        )
    }
}

/** Applies a picked med to a purchase line. */
private fun pickMedLine(
    m: Med,
    unit: PosUnit,
    k: Int,
    strip: String,
    it: PurLine,
): PurLine =
    it.copy(
        med = m,
        unit = unit,
        buy = if (m.buy > 0) money2(m.buy * unit.pieces(k)) else "",
        sell = if (m.pc > 0) money2(m.pc * unit.pieces(k)) else "",
        stripPc = strip,
        qty = "",
    ).refilled()

/** After a successful save, reset to one blank row and clear the bill no. */
private fun onSaveDone(
    lines: SnapshotStateList<PurLine>,
    nextId: androidx.compose.runtime.MutableState<Int>,
    invNo: androidx.compose.runtime.MutableState<String>,
    saved: Boolean,
) {
    if (saved) {
        lines.clear()
        lines.add(blankLine(nextId))
        writeInvNo(invNo, "")
    }
}

private fun onFocusChanged(
    supplierFocused: androidx.compose.runtime.MutableState<Boolean>,
    focus: FocusState,
) {
    writeSupplierFocused(supplierFocused, focus.isFocused)
}

private fun onSupplierChanged(
    supplier: androidx.compose.runtime.MutableState<String>,
    supHi: androidx.compose.runtime.MutableState<Int>,
    s: String,
) {
    writeSupplier(supplier, s)
    setSupHiValue(supHi, 0)
}

/**
 * Writes the clicked supplier name. supHi is not reset, because the next edit resets it.
 */
private fun pickSupplier(s: String, supplier: androidx.compose.runtime.MutableState<String>) {
    writeSupplier(supplier, s)
}

private fun supHiValue(supHi: androidx.compose.runtime.MutableState<Int>): Int = supHi.value

private fun setSupHiValue(supHi: androidx.compose.runtime.MutableState<Int>, i: Int) {
    supHi.value = i
}

/**
 * One row per supplier hit. The highlighted row also turns its truck icon green.
 */
@Composable
private fun androidx.compose.foundation.layout.ColumnScope.SuggestList(
    hits: List<String>,
    supAt: Int,
    supplier: androidx.compose.runtime.MutableState<String>,
) {
    hits.forEachIndexed { i, s ->
        SuggestRow(hi = i == supAt, last = i == hits.lastIndex, onPick = { pickSupplier(s, supplier) }) {
            RxIcon("truck", 16.dp, if (i == supAt) Rx.green else Rx.ink3)
            Txt(s, size = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

private fun onInvNoChanged(invNo: androidx.compose.runtime.MutableState<String>, s: String) {
    writeInvNo(invNo, s)
}

private fun onLineEdit(
    line: PurLine,
    lines: SnapshotStateList<PurLine>,
    f: (PurLine) -> PurLine,
) {
    updateLine(lines, line.id, f)
}

/**
 * Places the popup under the anchor, shifted left and up by [inset] and kept horizontally inside the window.
 * If it doesn't fit below, it is placed above the anchor instead, never above the window's top.
 */
private class UnderField(private val inset: Int) : PopupPositionProvider {
    /**
     * Worked example: an anchor at left 100 and an 8 px inset give x 92. In an 800 px window with
     * a 460 px popup, x may not pass 340.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val x = (anchorBounds.left - inset)
            .coerceIn(0, max(0, windowSize.width - popupContentSize.width))
        // The popup's top is lifted by the inset so it overlaps the field's bottom edge slightly.
        val below = anchorBounds.bottom - inset
        // With the anchor bottom at 300, below is 292. A 200 px popup in a 480 px window would end
        // at 492, so it flips above: 260 − 200 + 8 = 68, and max stops it at 0.
        val y = if (below + popupContentSize.height <= windowSize.height) below
        else max(0, anchorBounds.top - popupContentSize.height + inset)
        return IntOffset(x, y)
    }
}

/**
 * The save label is drawn next to its Ctrl+S hint, matching the shortcut that PurchaseScreen
 * handles.
 */
@Composable
private fun RowScope.SaveButtonContent() = Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("সংরক্ষণ করুন", "Save"), color = Color.White, size = 15.sp, fontWeight = FontWeight.Bold)
        KHint("Ctrl+S", dark = true)
    }
