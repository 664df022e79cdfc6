/*
 * Draws two views of PosUiState.meds: a searchable list of every product with its batches, and an
 * alerts page split into low stock and batches near expiry. Both only read state, filtering and
 * sorting it again on each recomposition. Every change goes out as a StockEdit passed to
 * openStockEdit, or as a StockFix passed to askStockFix, so the view model decides what opens and
 * what is confirmed. A product's name or pencil opens the product edit, its warning column opens
 * the level edit, and a batch number or pencil opens that batch.
 */
package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.countUnit
import com.tn.rxindexpharmapos.domain.daysLeft
import com.tn.rxindexpharmapos.domain.expMonths
import com.tn.rxindexpharmapos.domain.isLow
import com.tn.rxindexpharmapos.domain.levelText
import com.tn.rxindexpharmapos.domain.lowStockNote
import com.tn.rxindexpharmapos.domain.matchesSearch
import com.tn.rxindexpharmapos.domain.orderUnits
import com.tn.rxindexpharmapos.domain.paceText
import com.tn.rxindexpharmapos.domain.stockText
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.ui.components.Chip
import com.tn.rxindexpharmapos.ui.components.EmptyState
import com.tn.rxindexpharmapos.ui.components.ExpBadge
import com.tn.rxindexpharmapos.ui.components.IconBtn
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.StockBadge
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.bottomBorder
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.StockEdit
import com.tn.rxindexpharmapos.ui.pos.StockFix
import com.tn.rxindexpharmapos.ui.theme.Rx

/** The shop's stock: every product with its batches; prices, strip sizes, batches and the warning level are fixed from here. */
@Composable
fun StockScreen(state: PosUiState, vm: PosViewModel) {
    // The search text and low-stock toggle are local to this screen and reset when it leaves
    // composition.
    var q by remember { mutableStateOf("") }
    var lowOnly by remember { mutableStateOf(false) }
    // A blank query skips matchesSearch, and lowOnly set to false skips isLow. With the query
    // "para" and the chip on, only meds that both match "para" and are low remain.
    val list = state.meds.filter { (q.isBlank() || it.matchesSearch(q)) && (!lowOnly || isLow(it)) }
    Column(Modifier.fillMaxSize().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Txt(tr("স্টক", "Stock"), size = 17.sp, weight = FontWeight.ExtraBold)
                // The count is of all meds, not of the filtered list.
                Txt(tr("${bn(state.meds.size)}টি পণ্য — দাম, পাতা, ব্যাচ বা সতর্ক সীমা ঠিক করতে পণ্যে চাপুন",
                    "${state.meds.size} items — tap an item to fix its price, strip, batch or warning level"), color = Rx.ink2, size = 12.5.sp)
            }
            Chip(tr("শুধু কম স্টক", "Low stock only"), lowOnly, { lowOnly = !lowOnly }, small = true)
            Column(Modifier.width(280.dp)) { PInput(q, { q = it }, placeholder = tr("খুঁজুন…", "Search…")) }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).border(1.dp, Rx.line, RoundedCornerShape(12.dp))) {
            // The empty state shows for any empty result, whether the shop has no items or the
            // filter matched nothing.
            if (list.isEmpty()) item { EmptyState(tr("কোনো পণ্য নেই", "No items"), icon = "package",
                sub = tr("স্টক তোলা থেকে চালান তুললে এখানে আসবে।", "Items arrive here once a challan is entered under Stock in.")) }
            // Rows are keyed by med id, so ids must be unique across the list; LazyColumn rejects
            // duplicate keys.
            items(list, key = { it.id }) { m -> StockRow(m, vm) }
        }
    }
}

@Composable
private fun StockRow(m: Med, vm: PosViewModel) {
    Column(Modifier.fillMaxWidth().bottomBorder(Rx.line).padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f).clickable { vm.openStockEdit(StockEdit.Product(m)) }) {
                // trim removes the trailing space when strength is blank.
                Txt("${m.brand} ${m.strength}".trim(), size = 14.sp, weight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Blank form, generic or maker parts are skipped, so no stray separators appear.
                Txt(listOf(m.form, m.generic, m.maker).filter { it.isNotBlank() }.joinToString(" · "), color = Rx.ink3, size = 12.sp, maxLines = 1)
            }
            StockBadge(m)
            Column(Modifier.width(110.dp).clickable { vm.openStockEdit(StockEdit.Level(m)) }, horizontalAlignment = Alignment.End) {
                Txt(tr("সতর্ক সীমা", "Warn at"), color = Rx.ink3, size = 10.5.sp)
                // A positive lowAt is shown through levelText, using the piece count countUnit
                // gives for this strip size, followed by the unit's short name. A lowAt of zero or
                // less shows the by-pace label instead.
                Txt(if (m.lowAt > 0) levelText(m.lowAt, countUnit(m).pieces(m.stripPc)) + " " + countUnit(m).short else tr("গতি দেখে", "By pace"),
                    color = Rx.ink2, size = 12.5.sp, weight = FontWeight.SemiBold)
            }
            Column(Modifier.width(80.dp), horizontalAlignment = Alignment.End) {
                Money(m.pc, 13.5.sp, force2 = true)
                Txt(tr("প্রতি পিস", "a piece"), color = Rx.ink3, size = 10.5.sp)
            }
            IconBtn("edit", { vm.openStockEdit(StockEdit.Product(m)) }, 32.dp, 16.dp)
            IconBtn("trash", { vm.askStockFix(StockFix.DeleteProduct(m)) }, 32.dp, 16.dp)
        }
        (m.batches + m.oversold).forEach { b ->
            Row(Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows come from batches followed by oversold entries. Both the batch number and
                // the pencil open the same Lot edit.
                Txt(b.no, Modifier.width(110.dp).clickable { vm.openStockEdit(StockEdit.Lot(m, b)) }, color = Rx.ink2, size = 12.sp, maxLines = 1)
                ExpBadge(b.exp)
                // A quantity below zero is drawn in red.
                Txt(stockText(b.qty, m.form, m.stripPc, m.stripKnown), Modifier.weight(1f), color = if (b.qty < 0) Rx.red else Rx.ink2, size = 12.sp)
                IconBtn("edit", { vm.openStockEdit(StockEdit.Lot(m, b)) }, 26.dp, 13.dp)
                // Deleting only asks through askStockFix; nothing is removed directly here.
                IconBtn("trash", { vm.askStockFix(StockFix.DeleteLot(m, b)) }, 26.dp, 13.dp)
            }
        }
    }
}

/** Low stock and expiring batches, with how much to order. */
@Composable
fun AlertsScreen(state: PosUiState, vm: PosViewModel) {
    // Only meds flagged by isLow are kept, ordered from the lowest stock upward.
    val low = state.meds.filter { isLow(it) }.sortedBy { it.stock }
    // Only regular batches are checked, not oversold ones. Each batch with expMonths under 3 is
    // paired with its product, and the pairs are sorted by exp, so one product can appear several
    // times.
    val expiring = state.meds.flatMap { m -> m.batches.filter { expMonths(it.exp) < 3 }.map { m to it } }.sortedBy { it.second.exp }
    Row(Modifier.fillMaxSize().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 14.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Txt(tr("স্টক কম", "Low stock"), size = 16.sp, weight = FontWeight.ExtraBold)
            // The note line appears only when lowStockNote returns text.
            lowStockNote(low)?.let { Txt(it, color = Rx.goldInkDk, size = 12.5.sp) }
            LazyColumn(Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).border(1.dp, Rx.line, RoundedCornerShape(12.dp))) {
                if (low.isEmpty()) item { EmptyState(tr("সব ঠিক আছে", "All is well"), icon = "checkCircle") }
                // Tapping a low-stock row opens the warning-level edit for that product.
                items(low, key = { it.id }) { m ->
                    Row(Modifier.fillMaxWidth().clickable { vm.openStockEdit(StockEdit.Level(m)) }.bottomBorder(Rx.line).padding(horizontal = 12.dp, vertical = 9.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Txt("${m.brand} ${m.strength}".trim(), size = 13.5.sp, weight = FontWeight.Bold, maxLines = 1)
                            // Each part is dropped when it has no value: pace must be above zero,
                            // and daysLeft must be non-null. With neither present, the line is
                            // empty.
                            Txt(listOfNotNull(
                                m.pace.takeIf { it > 0 }?.let { tr("সপ্তাহে ${paceText(m)}", "${paceText(m)} a week") },
                                daysLeft(m)?.let { tr("আর ${bn(it)} দিন", "$it days left") },
                            ).joinToString(" · "), color = Rx.ink3, size = 11.5.sp)
                        }
                        StockBadge(m)
                        // When orderUnits returns null, no order suggestion is shown.
                        orderUnits(m)?.let { Txt(tr("অর্ডার ${bn(it)} ${countUnit(m).short}", "Order $it ${countUnit(m).short}"), color = Rx.green, size = 12.sp, weight = FontWeight.Bold) }
                    }
                }
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Txt(tr("মেয়াদ শেষ হচ্ছে", "Expiring"), size = 16.sp, weight = FontWeight.ExtraBold)
            LazyColumn(Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).border(1.dp, Rx.line, RoundedCornerShape(12.dp))) {
                if (expiring.isEmpty()) item { EmptyState(tr("তিন মাসে কিছু শেষ হচ্ছে না", "Nothing expires in three months"), icon = "checkCircle") }
                // A batch without an id falls back to the product id joined to the batch number.
                // For example, product "m1" with batch "B7" gives "m1B7", which stays unique as
                // long as batch numbers differ within a product.
                items(expiring, key = { it.second.id.ifBlank { it.first.id + it.second.no } }) { (m, b) ->
                    Row(Modifier.fillMaxWidth().bottomBorder(Rx.line).padding(horizontal = 12.dp, vertical = 9.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Txt("${m.brand} ${m.strength}".trim(), size = 13.5.sp, weight = FontWeight.Bold, maxLines = 1)
                            Txt(b.no + " · " + stockText(b.qty, m.form, m.stripPc, m.stripKnown), color = Rx.ink3, size = 11.5.sp)
                        }
                        // Expiring rows have no click action; they only show the batch and its
                        // expiry badge.
                        ExpBadge(b.exp)
                    }
                }
            }
        }
    }
}
