package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.marginPct
import com.tn.rxindexpharmapos.domain.matchesSearch
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx
import kotlinx.coroutines.delay

// fixed column widths
private val LEVEL_W = 124.dp
private val BOX_W = 94.dp

@Composable
private fun PurchaseRow(
    l: PurLine, isLast: Boolean,
    meds: List<Med>,
    searchCatalogue: suspend (String) -> List<Med>,
    onUpd: ((PurLine) -> PurLine) -> Unit,
    onPick: (Med) -> Unit
) {
    // State is keyed by the line id, so a row that shows a different line starts with no query, no
    // focus and no highlight.
    var query by remember(l.id) { mutableStateOf<String?>(null) }
    var focused by remember(l.id) { mutableStateOf(false) }
    var hi by remember(l.id) { mutableStateOf(0) }
    val q = (query ?: "").trim()
    // A whitespace-only query trims to empty and opens nothing.
    val openSuggest = focused && q.isNotEmpty()

    // Catalogue lookup: debounced by 120ms, only while the field is focused
    // and the query has at least two characters.
    var catHits by remember(l.id) { mutableStateOf<List<Med>>(emptyList()) }
    var catFor by remember(l.id) { mutableStateOf<String?>(null) }
    // A new q or a focus change restarts this effect and cancels a pending delay, so a burst of
    // keystrokes sends only the last query to searchCatalogue.
    LaunchedEffect(q, focused) {
        if (focused && q.length >= 2) {
            delay(120)
            catHits = searchCatalogue(q)
            catFor = q
        } else {
            catHits = emptyList(); catFor = null
        }
    }

    // Local matches are capped at six. Together with six catalogue hits and the new-item row, the
    // list holds at most 13 entries.
    val local = if (openSuggest) meds.filter { it.matchesSearch(q) }.take(6) else emptyList()
    // Catalogue hits are shown only when they were fetched for the current q. A reply for an
    // earlier query is never listed against newer text.
    val cat = if (openSuggest && catFor == q) catHits.take(6) else emptyList()
    // The new-item row is offered only once the catalogue has answered for
    // this query and nothing matched locally or there.
    val offerNew = openSuggest && q.length >= 2 && catFor == q && (local + cat).isEmpty()
    // local results first, catalogue below, the new-item row last
    val res: List<Med> = local + cat + listOfNotNull(if (offerNew) newItem(q) else null)
    // The highlight can point past a list that has since shrunk, so it is clamped. For example, hi
    // = 5 with three results gives 2. On an empty list lastIndex is -1, so the second clamp brings
    // it back to 0.
    val hiAt = hi.coerceAtMost(res.lastIndex).coerceAtLeast(0)
    // margin % from the buy and sell cells of this line
    val mgn = marginPct(l.buy.toDoubleOrNull(), l.sell.toDoubleOrNull())

    // Up/Down move the highlight, Enter picks, Esc clears the query.
    fun onKey(ev: KeyEvent): Boolean {
        // Only key-down is handled, so one press moves the highlight once. With no suggestions
        // every key goes to the field unchanged.
        if (ev.type != KeyEventType.KeyDown || res.isEmpty()) return false
        return when (ev.key) {
            Key.DirectionDown -> { hi = (hiAt + 1).coerceAtMost(res.lastIndex); true }
            Key.DirectionUp   -> { hi = (hiAt - 1).coerceAtLeast(0); true }
            // Clearing the query empties q, which closes the popup. The field then shows the
            // picked medicine's name again.
            Key.Enter, Key.NumPadEnter -> { onPick(res[hiAt]); query = null; true }
            // Tab picks the highlighted line too, but is never consumed,
            // so focus still moves on.
            Key.Tab   -> { if (!ev.isShiftPressed) { onPick(res[hiAt]); query = null }; false }
            // Dropping the query gives up the typed text and shows the line's picked medicine
            // again, or the placeholder if none was picked.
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
        var cellWidth by remember { mutableStateOf(0) }
        // medicine field, wrapped so the completion popup can anchor to its box
        Box(Modifier.weight(1.6f).onSizeChanged { cellWidth = it.width }, contentAlignment = Alignment.TopStart) {
            // On focus the query is seeded with the picked medicine's key, so editing starts from
            // it and opens suggestions for it. Text left behind with no pick after focus is lost
            // is shown in red.
            GridInput(
                // what was typed wins over the picked medicine's name
                value = query ?: (l.med?.let { m ->
                    "${m.brand} ${m.strength}".trim() + (if (isNewItem(m)) tr(" (নতুন)", " (new)") else "")
                } ?: ""),
                onValueChange = { query = it; hi = 0 },
                placeholder = if (isLast) tr("+ ওষুধ লিখুন…", "+ Type a medicine…") else tr("ওষুধ…", "Medicine…"),
                bold = l.med != null,
                textColor =
                    if (l.med == null && !focused && q.isNotEmpty()) Rx.red else Rx.ink,
                fieldModifier = Modifier
                    .onFocusChanged { focused = it.isFocused; if (it.isFocused) query = l.med?.key ?: query }
                    .onPreviewKeyEvent(::onKey)
            )
            // suggestions, at least 460dp wide
            if (res.isNotEmpty()) {
                val density = LocalDensity.current
                // cellWidth is in pixels and is 0 until the box is first measured, so the popup
                // starts at 460dp and only grows to fit a wider cell.
                SuggestPopup(maxOf(with(density) { cellWidth.toDp() }, 460.dp), true) {
                    res.forEachIndexed { i, m ->
                        Txt(
                            "${m.brand} ${m.strength}".trim(),
                            Modifier.fillMaxWidth()
                                .background(if (i == hiAt) Rx.line else Color.Transparent)
                                .clickable { onPick(m); query = null }
                                .padding(horizontal = 14.dp, vertical = 8.dp)
                        )
                    }
                }
            }
        }
        GridInput(
            l.qty, { v -> onUpd { it.copy(qty = v) } }, modifier = Modifier.width(66.dp),
            placeholder = "0", numeric = true, bold = true
        )
        // unit picker
        Box(Modifier.width(82.dp), contentAlignment = Alignment.TopStart) {
            Row(
                Modifier.clip(RoundedCornerShape(8.dp)).border(1.dp, Rx.line2, RoundedCornerShape(8.dp))
                    .background(Rx.paper)
                    .clickable { onUpd { l0 ->
                        val n = if (l0.unit === PosUnit.BOX)
                            // Leaving BOX clears boxOk. Going back to BOX restores it from
                            // boxFromOrder rather than from the earlier value.
                            l0.copy(unit = PosUnit.STRIP, boxOk = false)
                        else l0.copy(unit = PosUnit.BOX, boxOk = l0.boxFromOrder)
                        n.withCalc()
                    } }
                    .padding(horizontal = 8.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight pushes the chevron to the right edge of the fixed 82dp cell.
                Txt(l.unit.label, modifier = Modifier.weight(1f), size = 12.5.sp, weight = FontWeight.Bold)
                RxIcon("chevD", 11.dp, Rx.ink, 2f)
            }
        }
        // strips per pack, asked only where the line needs it
        if (!l.stripMatters) Box(Modifier.width(56.dp))
        else GridInput(
            l.stripPc, { v -> onUpd { it.copy(stripPc = v) } }, modifier = Modifier.width(56.dp),
            placeholder = if (l.med?.stripKnown == false) "?" else "10", numeric = true
        )
        // box count, only on a BOX line
        if (l.unit !== PosUnit.BOX) Box(Modifier.width(BOX_W))
        else Row(Modifier.width(BOX_W), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            GridInput(l.box, { v -> onUpd { it.copy(box = v) } }, modifier = Modifier.weight(1f), placeholder = "?", numeric = true, bold = true)
            Txt(l.boxCountUnit.short, color = Rx.ink3, size = 11.5.sp, maxLines = 1)
        }
        GridInput(
            l.buy, { v -> onUpd { it.copy(buy = v) } }, modifier = Modifier.width(72.dp),
            placeholder = "0.00", numeric = true
        )
        // sell price in green
        GridInput(
            l.sell, { v -> onUpd { it.copy(sell = v) } }, modifier = Modifier.width(78.dp),
            placeholder = "0.00", numeric = true, bold = true,
            textColor = Rx.green
        )
        // batch / expiry
        GridInput(l.batch, { v -> onUpd { it.copy(batch = v) } }, modifier = Modifier.width(84.dp), placeholder = "—")
        GridInput(
            l.exp, { v -> onUpd { it.copy(exp = v) } }, modifier = Modifier.width(84.dp),
            placeholder = "MM/YY", expiry = true
        )
        // unit level, tinted red when the line flags it as bad
        Row(Modifier.width(LEVEL_W), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            GridInput(
                l.level, { v -> onUpd { it.copy(level = v) } }, modifier = Modifier.weight(1f),
                placeholder = "—", numeric = true,
                textColor = if (l.levelBad) Rx.red else Rx.ink
            )
            // The level unit appears only once a medicine is picked and a level has been typed.
            if (l.med != null && l.level.isNotBlank())
                Txt(l.levelUnit.short, color = Rx.ink3, size = 11.5.sp, maxLines = 1)
        }
        // margin %, gold under 10%
        Txt(
            mgn?.let { "$it%" } ?: "—",
            Modifier.width(60.dp),
            color = when {
                // A null margin is shown as a grey dash.
                mgn == null -> Rx.ink3
                // The threshold is strict, so a margin of exactly 10% shows in green.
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
