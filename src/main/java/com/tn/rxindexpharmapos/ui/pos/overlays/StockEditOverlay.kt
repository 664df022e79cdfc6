/*
 * Lets staff correct one medicine's stock data in one of three editors chosen by the StockEdit
 * target: price and strip size, a single batch, or the low-stock warning level. Each editor keeps
 * its raw field text in remembered state and re-parses it on every recomposition into numbers and
 * an ok flag that enables Save. The same save lambda runs from the button and from Enter through
 * keys(), so both obey one guard. Price and batch edits go to vm.askStockFix, while the level goes
 * straight to vm.saveLowLevel. Closing, by Escape, dismissal or the header, always calls
 * vm.closeStockEdit.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.countUnit
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.expFromMMYY
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.levelPieces
import com.tn.rxindexpharmapos.domain.levelText
import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.paceText
import com.tn.rxindexpharmapos.domain.perPiecePaisa
import com.tn.rxindexpharmapos.domain.stockText
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.StockEdit
import com.tn.rxindexpharmapos.ui.pos.StockFix
import com.tn.rxindexpharmapos.ui.theme.Rx
import kotlin.math.roundToInt

/** "Save" label with an Enter key hint, used as the content of the save button (RowScope). */
@Composable
private fun RowScope.SaveButtonContent() {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("সংরক্ষণ করুন", "Save"), color = Color.White, sp = 17.sp, weight = FontWeight.Bold)
        KHint("Enter", dark = true)
    }
}

/**
 * Stored year-month used for a batch with no expiry; an empty expiry field saves as this value,
 * and a batch holding it opens with a blank field.
 */
private const val NO_EXPIRY = "2099-12"

/**
 * The when is the function's value, so each StockEdit kind opens its own editor.
 */
@Composable
fun StockEditOverlay(target: StockEdit, vm: PosViewModel) = when (target) {
    is StockEdit.Product -> ProductEdit(target.med, vm)
    is StockEdit.Lot -> LotEdit(target.med, target.batch, vm)
    is StockEdit.Level -> LevelEdit(target.med, vm)
}

/** A taka amount as shown in the box: two decimals, the "." way a number is typed, blank when not above zero. */
private fun price(tk: Double): String {
    // Rounds to whole paisa first, so 3.456 gives 346 and "3.46", 12.5 gives "12.50", and 0.004,
    // zero or any negative amount gives a blank box.
    val paisa = (tk * 100).roundToInt()
    return if (paisa <= 0) "" else "${paisa / 100}.${(paisa % 100).toString().padStart(2, '0')}"
}

/**
 * Only KeyDown counts, so one press fires once. Enter and Escape are consumed by returning true;
 * other keys return false and reach the focused field.
 */
internal fun keys(save: () -> Unit, close: () -> Unit): (KeyEvent) -> Boolean = { ev ->
    if (ev.type != KeyEventType.KeyDown) false else when (ev.key) {
        Key.Enter, Key.NumPadEnter -> { save(); true }
        Key.Escape -> { close(); true }
        else -> false
    }
}

/**
 * The modifier goes to the input, not the column, so a focusRequester passed in lands on the text
 * box itself.
 */
@Composable
private fun Field(
    label: String, value: String, placeholder: String,
    modifier: Modifier = Modifier, onChange: (String) -> Unit,
) {
    Column {
        FieldLabel(label)
        Box(Modifier.padding(top = 6.dp)) {
            PInput(value = value, onValueChange = onChange, modifier = modifier, placeholder = placeholder)
        }
    }
}

/**
 * The PIN note shows by default; only the low-stock editor turns it off, because its save skips
 * askStockFix.
 */
@Composable
private fun SaveButton(enabled: Boolean, pin: Boolean = true, onClick: () -> Unit) {
    if (pin) {
        Txt(
            tr(
                "সংরক্ষণে মালিকের PIN লাগবে। চালান আর পুরনো বিল বদলাবে না।",
                "Saving needs the owner's PIN. The challan and old bills do not change.",
            ),
            color = Rx.ink3, fontSize = 12.sp,
        )
    }
    Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = enabled, full = true, onClick = onClick) {
        Txt(tr("সংরক্ষণ", "Save"), color = Color.White, size = 17.sp, weight = FontWeight.Bold)
    }
}

// ─── Product level: fields ───────────────────────────────────────────────────

@Composable
private fun ProductEdit(m: Med, vm: PosViewModel) {
    // Prices are typed per strip when the medicine sells by a known strip, else per piece.
    val byStrip = defaultUnit(m.form) == PosUnit.STRIP
    // byStrip can be true while unit is PC: a strip-sold form whose strip size is not yet known
    // shows the strip field but takes prices per piece.
    val unit = if (byStrip && m.stripKnown) PosUnit.STRIP else PosUnit.PC

    // Starts from the known strip size, else the approved suggestion, else blank.
    var strip by remember { mutableStateOf(if (m.stripKnown) "${m.stripPc}" else m.approvedStrip?.toString() ?: "") }
    // The stored price is scaled by unit.pieces(m.stripPc) to the unit the fields are typed in;
    // price() then gives the box text.
    var sell by remember { mutableStateOf(price(m.pc * unit.pieces(m.stripPc))) }
    var buy by remember { mutableStateOf(price(m.buy * unit.pieces(m.stripPc))) }

    // When the strip field is hidden the stored size is used. A blank or unreadable field gives 0,
    // which fails the 1..1000 check, so Save stays off until a size is typed.
    val stripN = if (byStrip) strip.toIntOrNull() ?: 0 else m.stripPc
    val sellN = sell.toDoubleOrNull() ?: 0.0
    // Text that cannot be parsed, such as "1.2.3", gives null and blocks saving, while a blank buy
    // price is allowed as zero.
    val buyN = if (buy.isBlank()) 0.0 else buy.toDoubleOrNull()   // "" is zero, not unknown
    val ok = sellN > 0 && buyN != null && stripN in 1..1000

    val requester = remember { FocusRequester() }
    // requestFocus can throw if the requester is not attached yet; runCatching lets the overlay
    // open anyway.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }

    val close = remember(vm) { { vm.closeStockEdit() } }
    // Keyed on every value it reads, so Enter through keys() sends the current inputs rather than
    // those of the first composition. The ok check makes the keyboard respect the same rule as the
    // disabled button.
    val save = remember(ok, vm, m, sellN, unit, stripN, buyN) {{
        if (ok) {
            // Both prices go to perPiecePaisa with the same unit and strip size. buyN!! cannot
            // fail because ok already requires it non-null.
            val l = perPiecePaisa(sellN, unit, stripN)
            vm.askStockFix(StockFix.Product(m, l, perPiecePaisa(buyN!!, unit, stripN), stripN))
        }
    }}

    // Enter and Escape are handled for the whole overlay, so they work whichever field has focus.
    OverlayShell(width = 430.dp, onDismiss = close, onKeyEvent = keys(save, close)) {
        OvHead(
            "package",
            tr("দাম ও পাতা ঠিক করুন", "Fix price and strip"),
            onClose = close,
            sub = "${m.brand} ${m.strength}".trim(),
        )

        Column(
            Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            Field(tr("বিক্রি দাম ৳ (প্রতি ${unit.label})", "Sell price ৳ (per ${unit.short})"),
                sell, "0.00", Modifier.focusRequester(requester)) { sell = it.asciiDigits().filter { c -> c.isDigit() || c == '.' }.take(9) }
            Field(tr("কেনা দাম ৳ (প্রতি ${unit.label})", "Buy price ৳ (per ${unit.short})"),
                buy, "0.00") { buy = it.asciiDigits().filter { c -> c.isDigit() || c == '.' }.take(9) }

            if (byStrip) {
                // A blank or zero strip counts as the stored strip size.
                Field(tr("পাতায় কত পিস", "Pieces in a strip"), strip,
                    if (m.stripKnown) "10" else "?") {
                    // Only digits, at most 4. was and now are computed from the old and the new
                    // strip text before strip is replaced.
                    val typed = it.asciiDigits().filter { c -> c.isDigit() }.take(4)
                    // If was is 10 and now is 14 for a piece price of 2.5, a sell box still
                    // showing price(25.0) = "25.00" becomes "35.00". A box that differs from the
                    // computed text is left alone.
                    val was = unit.pieces(strip.toIntOrNull().let { n -> if (n != null && n > 0) n else m.stripPc })
                    val now = unit.pieces(typed.toIntOrNull().let { n -> if (n != null && n > 0) n else m.stripPc })
                    // A price the owner typed is kept; one that merely followed
                    // the strip follows it again.
                    if (sell == price(m.pc * was)) sell = price(m.pc * now)
                    if (buy == price(m.buy * was)) buy = price(m.buy * now)
                    // Assigned last, because the two comparisons above must read the strip size
                    // from before this keystroke.
                    strip = typed
                }
            }

            // Shown only when a strip size is typed, since ok guarantees buyN is non-null and
            // stripN is usable.
            if (ok && byStrip) {
                // What one piece sells and buys for, in taka.
                Txt(
                    tr(
                        "প্রতি পিস: বিক্রি ${fmtTk(perPiecePaisa(sellN, unit, stripN) / 100.0, true)} · কেনা ${fmtTk(perPiecePaisa(buyN!!, unit, stripN) / 100.0, true)}",
                        "Per piece: sell ${fmtTk(perPiecePaisa(sellN, unit, stripN) / 100.0, true)} · buy ${fmtTk(perPiecePaisa(buyN, unit, stripN) / 100.0, true)}",
                    ),
                    color = Rx.ink2, fontSize = 12.5.sp,
                )
            }

            SaveButton(ok, onClick = save)
        }
    }
}

// ─── Product level: low-stock warning ────────────────────────────────────────

@Composable
private fun LevelEdit(m: Med, vm: PosViewModel) {
    // countUnit decides the unit the level is typed and shown in.
    val unit = countUnit(m)
    // Pieces in one counting unit.
    val per = unit.pieces(m.stripPc).coerceAtLeast(1)
    // A stored level of zero or less opens as a blank field.
    var level by remember { mutableStateOf(if (m.lowAt > 0) levelText(m.lowAt, per) else "") }
    // What is actually stored — a bad line stops the save.
    val pieces = levelPieces(level, per)

    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }

    val close = remember(vm) { { vm.closeStockEdit() } }
    // Remembered on pieces, so Enter saves the level that is currently typed.
    val save = remember(pieces, vm, m) {{
        // Null saves nothing.
        pieces?.let { vm.saveLowLevel(m, it) }
        // Makes the lambda return Unit instead of the nullable result of let, so it fits keys()
        // and the button.
        Unit
    }}

    // Level edits skip askStockFix, so this editor passes pin = false to SaveButton.
    OverlayShell(width = 430.dp, onDismiss = close, onKeyEvent = keys(save, close)) {
        OvHead(
            "alert",
            tr("কম স্টকের সতর্কতা", "Low-stock warning"),
            onClose = close,
            sub = "${m.brand} ${m.strength}".trim(),
        )

        Column(
            Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            // Dots are allowed so a level can be part of a unit, for example 1.5; at most 8
            // characters.
            Field(
                tr("কত বাকি থাকলে জানাবে? (${unit.label})", "Warn when this much is left (${unit.short})"),
                level, tr("খালি = বিক্রির গতি দেখে", "Empty = by the sales pace"),
                Modifier.focusRequester(requester),
            ) { level = it.asciiDigits().filter { c -> c.isDigit() || c == '.' }.take(8) }

            // The level in pieces, or a hint when it cannot be read.
            if (pieces == null) {
                Txt(tr("সংখ্যা লিখুন — যেমন ৩", "Write a number — for example 3"), color = Rx.red, fontSize = 12.5.sp)
            } else if (pieces > 0 && unit != PosUnit.PC) {
                Txt("= ${pieces.bn()} ${tr("পিস", "pcs")}", color = Rx.ink2, fontSize = 12.5.sp)
            }

            // With no positive pace the line reports no sales in 30 days instead of a weekly rate.
            Txt(
                tr("হাতে আছে ${stockText(m.stock, m.form, m.stripPc, m.stripKnown)}",
                   "On hand: ${stockText(m.stock, m.form, m.stripPc, m.stripKnown)}") +
                    if (m.pace > 0) tr(" · সপ্তাহে ~${paceText(m)} বিক্রি", " · sells ~${paceText(m)} a week")
                    else tr(" · গত ৩০ দিনে বিক্রি নেই", " · no sales in 30 days"),
                color = Rx.ink2, fontSize = 12.5.sp,
            )
            Txt(
                tr("খালি রাখলে ২ সপ্তাহের বিক্রির কম থাকলে জানাবে। সীমায় পৌঁছালে অ্যালার্টে আসবে, আর যে বিক্রিতে পৌঁছায় তখন একটি বার্তা।",
                   "Left empty, it warns when less than 2 weeks of sales are left. At the level it shows in Alerts, with a message on the sale that reaches it."),
                color = Rx.ink3, fontSize = 12.sp,
            )

            SaveButton(pieces != null, pin = false, onClick = save)
        }
    }
}

// ─── Batch level ─────────────────────────────────────────────────────────────

@Composable
private fun LotEdit(m: Med, b: Batch, vm: PosViewModel) {
    // A negative stored quantity opens as 0.
    var qty by remember { mutableStateOf(b.qty.coerceAtLeast(0).toString()) }
    // "—" is the shown placeholder for no number, so it opens as an empty field.
    var no by remember { mutableStateOf(if (b.no == "—") "" else b.no) }
    // Shown as MM/YY — the way it sits on a box.
    var exp by remember {
        mutableStateOf(
            if (b.exp == NO_EXPIRY || b.exp.length < 7) "" else "${b.exp.substring(5, 7)}/${b.exp.substring(2, 4)}"
        )
    }

    val qtyN = qty.toIntOrNull()
    // A blank field means no expiry; other text that expFromMMYY cannot read gives null.
    val expYm = if (exp.isBlank()) NO_EXPIRY else expFromMMYY(exp)
    // A blank or unreadable quantity, one above 10,000,000, or a bad expiry turns Save off; a
    // batch number is never required.
    val ok = qtyN != null && qtyN in 0..10_000_000 && expYm != null

    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }

    val close = remember(vm) { { vm.closeStockEdit() } }
    val save = remember(ok, vm, m, b, qtyN, expYm) {{
        // The batch number is trimmed, and an empty one is sent as it stands.
        if (ok) vm.askStockFix(StockFix.Lot(m, b, qtyN!!, no.trim(), expYm!!))
    }}

    OverlayShell(width = 430.dp, onDismiss = close, onKeyEvent = keys(save, close)) {
        OvHead(
            "package",
            tr("ব্যাচ ঠিক করুন", "Fix batch"),
            onClose = close,
            sub = tr("${m.brand} ${m.strength} · ব্যাচ ${b.no}", "${m.brand} ${m.strength} · batch ${b.no}").trim(),
        )

        Column(
            Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            // Up to 8 digits fit in the box, so values above 10,000,000 can be typed but leave
            // Save disabled.
            Field(tr("হাতে আছে (পিস)", "On hand (pieces)"), qty, "0",
                Modifier.focusRequester(requester)) { qty = it.asciiDigits().filter { c -> c.isDigit() }.take(8) }
            if (qtyN != null) {
                // Shows the typed piece count in the medicine's own stock wording.
                Txt("= ${stockText(qtyN, m.form, m.stripPc, m.stripKnown)}", color = Rx.ink2, fontSize = 12.5.sp)
            }

            // Uppercased and capped at 40 characters, with no other filter.
            Field(tr("ব্যাচ নং", "Batch no."), no, "—") { no = it.uppercase().take(40) }
            Field(tr("মেয়াদ (MM/YY)", "Expiry (MM/YY)"), exp, tr("খালি রাখলে মেয়াদ নেই", "Leave empty for no expiry")) {
                // Digits and "/", at most 5 characters, just enough for MM/YY.
                exp = it.asciiDigits().filter { c -> c.isDigit() || c == '/' }.take(5)
            }
            if (expYm == null) {
                Txt(tr("মেয়াদ MM/YY আকারে লিখুন — যেমন ০৫/২৮", "Write the expiry as MM/YY — for example 05/28"),
                    color = Rx.red, fontSize = 12.5.sp)
            }

            SaveButton(ok, onClick = save)
        }
    }
}
