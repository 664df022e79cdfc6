package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.next

// Suggestion list for a purchase row and the helpers that update a purchase line from text input.

@Composable
private fun ColumnScope.suggestionList(
    res: List<Med>,
    hiAt: Int,
    onPick: (Med) -> Unit,
    query: androidx.compose.runtime.MutableState<String?>,
) {
    res.forEachIndexed { i, m ->
        val hi = i == hiAt
        val last = i == res.lastIndex
        // Keyed on onPick, m and query so a recomposed row keeps its callback; picking also sets
        // the query to null.
        val onPickItem = remember(onPick, m, query) {
            { onPick(m); query.value = null }
        }
        val newItem = m.isNewItem()
        SuggestRow(hi = hi, last = last, onPick = onPickItem, newItem = newItem) {
            when {
                m.isNewItem() -> NewItemSuggestion(m.brand, hi)
                else -> MedSuggestion(m)
            }
        }
    }
}

private fun withDigitsCode(text: String, p: PurLine): PurLine =
    p.copy(code = text.asciiDigits().filter { it.isDigit() })

private fun updateCode(onUpd: ((PurLine) -> PurLine) -> Unit, text: String) =
    onUpd { withDigitsCode(text, it) }

// Moves the line to the next unit; switching to BOX with no box count fills it from the med,
// then buy and sell prices are rescaled to the new unit.
private fun toNextUnit(p: PurLine): PurLine {
    val u = p.unit.next()
    // A blank box count is filled from the med's box size only when it is positive; otherwise it
    // stays empty.
    val box = if (u == PosUnit.BOX && p.box.isBlank()) p.copy(box = p.med?.boxSize?.takeIf { it > 0 }?.toString() ?: "") else p
    // Read after the box fill so the rescale below uses the count just filled in.
    val k = box.stripPcOrDefault; val b = box.boxPcOrDefault
    // Prices are converted from the old unit, box.unit, to the new unit u; the unit is replaced in
    // the same copy.
    return box.copy(
        unit  = u,
        buy   = rescale(box.buy,   box.unit, u, k, b),
        sell  = rescale(box.sell,  box.unit, u, k, b)
    ).refilled()
}

/**
 * Keeps at most four digits, e.g. "12a345" becomes "1234".
 */
private fun stripDigits(v: String, p: PurLine): PurLine =
    p.withStrip(v.asciiDigits().filter { it.isDigit() }.take(4))

private fun updateStrip(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { stripDigits(v, it) }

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

private fun upperName(text: String, p: PurLine): PurLine =
    p.copy(name = text.uppercase())

private fun updateName(onUpd: ((PurLine) -> PurLine) -> Unit, text: String) =
    onUpd { upperName(text, it) }

/**
 * Keeps digits and '/', at most five characters, e.g. "12/2025" becomes "12/20".
 */
private fun expiryText(v: String, p: PurLine): PurLine =
    p.copy(expiry = v.asciiDigits().filter { it.isDigit() || it == '/' }.take(5))

private fun updateExpiry(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { expiryText(v, it) }

/**
 * Capped at six characters, e.g. "12.5%" becomes "12.5".
 */
private fun stripPcText(v: String, p: PurLine): PurLine =
    p.copy(stripPc = v.asciiDigits().filter { it.isDigit() || it == '.' }.take(6))

private fun updateStripPc(onUpd: ((PurLine) -> PurLine) -> Unit, v: String) =
    onUpd { stripPcText(v, it) }
