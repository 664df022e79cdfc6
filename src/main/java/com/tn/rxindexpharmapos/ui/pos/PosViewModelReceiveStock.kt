/*
 * Turns entered receive lines into stock receipt rows and saves them as one challan in
 * viewModelScope. Each line is mapped to a product id, and its quantity and prices are converted
 * to pieces before catalog.receiveStock runs. Success reloads data, shows a toast and calls
 * onDone(true), while any failure shows an error toast and calls onDone(false).
 */
package com.tn.rxindexpharmapos.ui.pos

import androidx.lifecycle.viewModelScope
import com.tn.rxindexpharmapos.data.repository.StockReceiptLine
import kotlinx.coroutines.launch
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.boxPieces
import com.tn.rxindexpharmapos.domain.expFromMMYY
import com.tn.rxindexpharmapos.domain.perPiecePaisa

// --- একটি কেনা চালান জমা (স্টকে ভরে দেয়) ---
internal fun PosViewModel.receiveStock(
    lines: List<ReceiveLine>,
    supplier: String,
    invoiceNo: String,
    onDone: (Boolean) -> Unit,
) = viewModelScope.launch {
    // A throw while mapping or saving skips reloadAll and goes straight to onFailure.
    runCatching {
        // Quantity is qty times the unit's piece count, truncated by toInt, so any fractional
        // remainder is dropped.
        val rows = lines.map { l ->
            // স্টকে থাকা পণ্যে ভরে দাও; নইলে ওষুধ তালিকা থেকে পণ্য বানাও, তাও না হলে নিজস্ব পণ্য যোগ করো
            val pid = if (l.med.stocked) l.med.id
            else l.med.drugId?.let { catalog.ensureProductFromDrug(it).id }
                ?: catalog.addCustomProduct(l.med.brand).id
            // The line's own strip size overrides the medicine's default.
            val strip = l.stripPc ?: l.med.stripPc
            // If boxPieces returns null, a box counts as ten strips, so a strip of 10 gives 100
            // pieces.
            val per = boxPieces(l.med.form, strip, l.boxSize ?: l.med.boxSize) ?: strip * 10
            // দাম দেওয়া থাকলে প্রতি পিসের পয়সা, নইলে null
            StockReceiptLine(
                pid, (l.qty * l.unit.pieces(strip, per)).toInt(),
                l.batch, expFromMMYY(l.exp),
                l.buy?.let { perPiecePaisa(it, l.unit, strip, per) },
                l.sell?.let { perPiecePaisa(it, l.unit, strip, per) },
                l.stripPc, l.lowAt, l.boxSize,
            )
        }
        catalog.receiveStock(rows, supplier, invoiceNo)
    }.onSuccess {
        reloadAll()
        toast(tr("${bn(lines.size)} লাইনের চালান সংরক্ষণ হলো ✓ স্টক আপডেট", "Challan of ${bn(lines.size)} line${plural(lines.size)} saved ✓ stock updated"))
        onDone(true)
    }.onFailure { toast(tr("চালান সংরক্ষণ হয়নি — ${it.bnReason()}", "The challan was not saved — ${it.bnReason()}"), true); onDone(false) }
}
