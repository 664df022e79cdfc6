/*
 * Asks how many pieces one strip of a medicine holds and sends a valid answer to vm.answerStrip.
 * The field starts from the approved strip size when there is one, and the typed text is parsed on
 * every recomposition into n, which is kept only in the range 1..1000. Hints under the field check
 * the answer against the pack size and preview the price of a strip. Escape and the header close
 * call vm.closeStripAsk. A second button selling by the piece, through vm.stripAskByPiece, appears
 * only when the ask comes from adding.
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
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.BtnText
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.StripAsk
import com.tn.rxindexpharmapos.ui.theme.Rx
import kotlin.math.round

/** "Keep this size" label with an Enter key hint, used as the content of the keep button (RowScope). */
@Composable
private fun RowScope.KeepSizeButtonContent() {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("ঠিক আছে", "Keep this size"), color = Color.White, sp = 17.sp, weight = FontWeight.Bold)
        KHint("Enter", dark = true)
    }
}

/**
 * Asks how many pieces one strip of the medicine holds. Enter or the primary button saves
 * the answer, Escape closes the overlay.
 */
@Composable
fun StripAskOverlay(ask: StripAsk, vm: PosViewModel) {
    val m = ask.med
    // Keyed on the medicine id, so a new ask for another medicine starts from that medicine's
    // suggestion and not from old text.
    var text by remember(m.id) { mutableStateOf(m.approvedStrip?.toString().orEmpty()) }
    // Blank text, 0, or anything above 1000 gives null, which disables the primary button and
    // makes Enter do nothing.
    val n = text.toIntOrNull()?.takeIf { it in 1..1000 }
    // Only while adding can the medicine fall back to being sold by the piece.
    val canPiece = ask.then == StripAsk.Then.Add
    val first = remember { FocusRequester() }

    // Both terminal actions funnel through one place so Enter and the button can never
    // disagree: no strip size → nothing to save (the button is disabled too, and this
    // guard makes the keyboard agree).
    val save = { n?.let { vm.answerStrip(it) } }

    // Enter returns true even when there is nothing to save, so the key is consumed either way.
    OverlayShell(
        width = 410.dp,
        onClose = { vm.closeStripAsk() },
        onKey = { ev ->
            if (ev.type != KeyEventType.KeyDown) false else when (ev.key) {
                Key.Escape -> { vm.closeStripAsk(); true }
                Key.Enter, Key.NumPadEnter -> { save(); true }
                else -> false
            }
        },
    ) {
        // Runs once when the content first composes; runCatching covers a requester that is not
        // attached yet.
        LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
        OvHead(
            glyph = "package",
            title = tr("পাতায় কত পিস?", "How many pieces in a strip?"),
            subhead = "${m.brand} ${m.strength}".trim(),
            onClose = { vm.closeStripAsk() },
        )
        Column(
            Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With an approved size the text invites Enter to accept it; without one it asks for a
            // count from the strip in hand.
            Txt(
                if (m.approvedStrip != null)
                    tr(
                        "মেডিগাইড টিমের যাচাই করা মাপ ${m.approvedStrip.bn()}টি। ঠিক থাকলে Enter চাপুন, না হলে বদলে দিন।",
                        "The MediGuide team checked this one: ${m.approvedStrip} to a strip. " +
                            "Press Enter if that is right, or change it.",
                    )
                else
                    tr(
                        "হাতের পাতাটি দেখে একবার লিখে দিন — এই ওষুধের জন্য আর জিজ্ঞেস করা হবে না।",
                        "Look at the strip in hand and type it once — it will not be asked again " +
                            "for this medicine.",
                    ),
                color = Rx.ink2, size = 13.sp, lineHeight = 19.sp,
            )

            Column {
                FieldLabel(tr("এক পাতায় কয়টি", "Pieces in one strip"))
                Box(Modifier.padding(top = 6.dp)) {
                    // Only digits, at most 4, after asciiDigits has turned the typed numerals into
                    // ASCII ones.
                    PInput(
                        value = text,
                        onValueChange = { text = it.asciiDigits().filter(Char::isDigit).take(4) },
                        modifier = Modifier.focusRequester(first),
                        placeholder = "?",
                    )
                }
            }

            // The pack size, with the strip count when the strip size divides it evenly;
            // otherwise a warning to look again.
            m.packPc?.let { pc ->
                val strips = n?.takeIf { pc % it == 0 }?.let { pc / it }
                // A pack of 30 with 10 per strip shows 3 strips. With 7, 30 % 7 is not 0, so the
                // warning shows in gold. With no valid n only the pack size shows.
                Txt(
                    tr("প্যাকে ${pc.bn()}টি", "The pack holds ${pc.bn()}") +
                        (strips?.let { tr(" — ${it.bn()} পাতা", " — ${it.bn()} strip${it.plural()}") }
                            ?: n?.let { tr(" — ${it.bn()} দিয়ে মেলে না, আরেকবার দেখুন", " — $it does not divide it, look again") }
                            ?: ""),
                    color = if (n != null && strips == null) Rx.goldInk else Rx.ink2,
                    size = 12.5.sp,
                )
            }
            // Shown only for a valid n and a known piece price. The strip price is rounded to
            // paisa: 1.333 × 3 = 3.999, then round(399.9) / 100 = 4.0.
            if (n != null && m.pc > 0.0) {
                Txt(
                    tr(
                        "এক পাতা ${(round(m.pc * n * 100) / 100).fmtTk()} · প্রতি পিস ${m.pc.fmtTk(true)}",
                        "One strip ${(round(m.pc * n * 100) / 100).fmtTk()} · ${m.pc.fmtTk(true)} a piece",
                    ),
                    color = Rx.ink, size = 13.sp, weight = FontWeight.Bold,
                )
            }
            // Goes through the same save as Enter, so a click cannot save a size the keyboard
            // would refuse.
            Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = n != null, full = true, onClick = { save() }) {
                BtnText(tr("এখন পাতা হিশেবেই বিক্রি করুন", "Sell by the strip from now on"))
            }
            // Offered only when the ask comes from adding, where selling by the piece is allowed.
            if (canPiece) {
                Btn(
                    BtnKind.SECONDARY, BtnSize.MD, full = true,
                    label = tr("এখন পিস হিসেবে বিক্রি করুন", "Sell by the piece for now"),
                    onClick = { vm.stripAskByPiece() },
                )
            }
        }
    }
}
