package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.IntSize
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.expFromMMYY
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.ReceiveLine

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

private fun writeSupplierFocused(supplierFocusedDelegate: MutableState<Boolean>, z: Boolean) {
    supplierFocusedDelegate.value = z
}

private fun blankLine(nextIdDelegate: MutableState<Int>): PurLine {
    // Each call takes the current id and advances the counter, so ids stay unique until the
    // counter is reset.
    val nid = readNextId(nextIdDelegate)
    writeNextId(nextIdDelegate, nid + 1)
    return PurLine(nid, null, "", PosUnit.STRIP, "", "", "", "")
}

private fun updateLine(lines: SnapshotStateList<PurLine>, id: Int, f: (PurLine) -> PurLine) {
    val i = lines.indexOfFirst { it.id == id }
    // An id that is no longer in the list is ignored.
    if (i >= 0) lines[i] = f(lines[i])
}

private fun ensureTrailingBlank(lines: SnapshotStateList<PurLine>, nextIdDelegate: MutableState<Int>) {
    // A blank line is added only when the last line has a medicine, so an empty list stays empty.
    if (lines.lastOrNull()?.med != null) lines.add(blankLine(nextIdDelegate))
}

private fun pickMed(lines: SnapshotStateList<PurLine>, nextIdDelegate: MutableState<Int>, id: Int, m: Med) {
    val unit = defaultUnit(m.form)
    val sp = when {
        m.stripKnown -> m.stripPc.toString()
        m.approvedStrip != null -> m.approvedStrip.toString()
        else -> ""
    }
    // Pieces per strip, falling back to 10 when unknown or not positive
    val spi = sp.toIntOrNull()?.takeIf { it > 0 } ?: 10
    updateLine(lines, id) { pickMedLine(m, unit, spi, sp, it) }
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
    if (noMedAt >= 0) {
        vm.toast(
            tr(
                "${bn(noMedAt + 1)} নম্বর লাইনে ওষুধ বাছা হয়নি — নাম লিখে তালিকা থেকে বেছে নিন",
                "No medicine is picked on line ${bn(noMedAt + 1)} — type the name and choose it from the list"
            ),
            true
        ); return
    }
    if (filled.isEmpty()) { vm.toast(tr("কোনো লাইন পূরণ হয়নি", "No line is filled in"), true); return }
    // A blank expiry is allowed; only text that is filled in but does not parse as MM/YY stops the
    // save.
    if (filled.any { it.exp.isNotBlank() && expFromMMYY(it.exp) == null }) {
        vm.toast(tr("মেয়াদ MM/YY আকারে লিখুন — যেমন ০৫/২৮", "Write the expiry as MM/YY — for example 05/28"), true); return
    }
    // A blank or unparseable buy price counts as 0, so it is rejected like a zero price.
    filled.firstOrNull { (it.buy.toDoubleOrNull() ?: 0.0) <= 0.0 }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর কেনা দাম লিখুন — চালানেই লেখা থাকে", "Write the buy price of ${it.med!!.brand} — it is on the challan"), true); return }
    // Only new items need a sell price before saving.
    filled.firstOrNull { it.med!!.isNewItem() && (it.sell.toDoubleOrNull() ?: 0.0) <= 0.0 }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর বিক্রি দাম লিখুন", "Write the sell price of ${it.med!!.brand}"), true); return }
    // A blank or non-numeric strip count also fails here, because toIntOrNull gives null and null
    // is not false; "0" and "1001" fail too.
    filled.firstOrNull { it.stripMatters && it.stripPc.toIntOrNull()?.let { v -> v !in 1..1000 } != false }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর পাতায় কত পিস, ১–১০০০ লিখুন", "How many pieces in a strip of ${it.med!!.brand}? Write 1–1000"), true); return }
    filled.firstOrNull {
        // As with the strip count, a blank box size fails: only a parsed value from 1 to 1000
        // passes.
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
    filled.firstOrNull { it.levelBad }
        ?.let { vm.toast(tr("${it.med!!.brand}-এর সতর্ক সীমা সংখ্যায় লিখুন — যেমন ৩", "Write the warning level of ${it.med!!.brand} as a number — for example 3"), true); return }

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
    // The checks run in a fixed order and stop at the first failure, so only one toast shows per
    // attempt.
    vm.receiveStock(lines2save, readSupplier(supplierDelegate), readInvNo(invNoDelegate)) { saved ->
        if (saved) {
            // A successful save starts a fresh challan; a failed one keeps what was typed.
            writeInvNo(invNoDelegate, "")
            lines.clear()
            // The ids restart for the new challan, so the fresh blank line gets id 0 and the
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

private fun recomposePurchaseScreen(
    state: PosUiState,
    vm: PosViewModel,
    changed: Int,
    composer: Composer?,
    force: Int
) {
    PurchaseScreen(state, vm, composer, updateChangedFlags(changed or 1))
}

private fun recomposeGridHead(
    text: String,
    modifier: Modifier,
    end: Boolean,
    changed: Int,
    defaultsMask: Int,
    composer: Composer?,
    force: Int
) {
    GridHead(text, modifier, end, composer, updateChangedFlags(changed or 1), defaultsMask)
}

private fun onCellSizeChanged(cellWidthDelegate: MutableState<Int>, size: IntSize) {
    setRowCellWidth(cellWidthDelegate, size.width)
}

private fun onQueryChange(queryDelegate: MutableState<String?>, hiDelegate: MutableState<Int>, text: String) {
    writeQuery(queryDelegate, text)
    // Any change to the text resets hi to 0.
    writeHi(hiDelegate, 0)
}

/** Focusing the box starts an empty query; leaving a line that has a medicine drops the query again. */
private fun onQueryFocusChanged(
    l: PurLine,
    focusedDelegate: MutableState<Boolean>,
    queryDelegate: MutableState<String?>,
    focusState: FocusState
) {
    writeFocused(focusedDelegate, focusState.isFocused)
    // A query that already holds text is kept when the box is focused again.
    if (focusState.isFocused && readQuery(queryDelegate) == null) {
        writeQuery(queryDelegate, "")
    }
    // A line with no medicine keeps its typed query after focus leaves.
    if (!focusState.isFocused && l.med != null) {
        writeQuery(queryDelegate, null)
    }
}
