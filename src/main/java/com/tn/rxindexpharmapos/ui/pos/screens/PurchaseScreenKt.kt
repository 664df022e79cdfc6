package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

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
) {
    // If both end and center are set, end wins.
    val align =
        if (end) {
            Alignment.CenterEnd
        } else if (center) {
            Alignment.Center
        } else {
            Alignment.CenterStart
        }
    Box(modifier = modifier.padding(horizontal = 2.dp), contentAlignment = align) {
        // The placeholder shows only while the value is empty. It is drawn before the field, so it
        // sits underneath, and it uses the same 13.5sp size and Box alignment so it lines up with
        // typed text.
        if (value.isEmpty()) Txt(placeholder, color = Rx.ink3, size = 13.5.sp, fontFamily = FontFamily.Default)
        // Box alignment only places the placeholder. The typed text is aligned here, inside the
        // full-width field, with the same end-over-center order.
        val textAlign =
            if (end) {
                TextAlign.End
            } else if (center) {
                TextAlign.Center
            } else {
                TextAlign.Start
            }
        // fieldModifier goes to the text field itself, while modifier goes to the outer Box.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle =
                TextStyle(
                    color = color,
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
        pc = if (m.pc > 0) money2(m.pc * unit.pieces(k)) else "",
        expiry = strip,
        qty = "",
        free = "",
    ).refilled()

/** After a successful save, reset to one blank row and clear the bill no. */
private fun onSaveDone(
    lines: SnapshotStateList<PurLine>,
    nextId: androidx.compose.runtime.MutableState<Int>,
    invNo: androidx.compose.runtime.MutableState<String>,
    saved: Boolean,
) {
    // On a failed save the rows and bill no. are kept, so the entry can be retried.
    if (saved) {
        lines.clear()
        // After clearing, one blank row is added so the grid never has zero rows. Its id is drawn
        // from nextId.
        lines.add(blankLine(nextId))
        setInvNo(invNo, "")
    }
}

private fun onFocusChanged(
    supplierFocused: androidx.compose.runtime.MutableState<Boolean>,
    focus: FocusState,
) {
    setSupplierFocused(supplierFocused, focus.isFocused)
}

private fun onSupplierChanged(
    supplier: androidx.compose.runtime.MutableState<String>,
    supHi: androidx.compose.runtime.MutableState<Int>,
    s: String,
) {
    setSupplier(supplier, s)
    // Each edit moves the suggestion highlight back to index 0, so it cannot point past the end of
    // a shorter hit list.
    setSupHiValue(supHi, 0)
}

private fun pickSupplier(s: String, supplier: androidx.compose.runtime.MutableState<String>) {
    setSupplier(supplier, s)
}

private fun supHiValue(supHi: androidx.compose.runtime.MutableState<Int>): Int = supHi.value

private fun setSupHiValue(supHi: androidx.compose.runtime.MutableState<Int>, i: Int) {
    supHi.value = i
}

@Composable
private fun androidx.compose.foundation.layout.ColumnScope.SuggestList(
    hits: List<String>,
    supAt: Int,
    supplier: androidx.compose.runtime.MutableState<String>,
) {
    // The row whose index equals supAt is drawn highlighted, and the final row is flagged as last.
    hits.forEachIndexed { i, s ->
        SuggestRow(hi = i == supAt, last = i == hits.lastIndex, onPick = { pickSupplier(s, supplier) }) {
            RxIcon("truck", 16.dp, if (i == supAt) Rx.green else Rx.ink3)
            Txt(s, size = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

private fun onInvNoChanged(invNo: androidx.compose.runtime.MutableState<String>, s: String) {
    setInvNo(invNo, s)
}

private fun onLineEdit(
    line: PurLine,
    lines: SnapshotStateList<PurLine>,
    f: (PurLine) -> PurLine,
) {
    // The row to change is found by its id.
    updateLine(lines, line.id, f)
}
