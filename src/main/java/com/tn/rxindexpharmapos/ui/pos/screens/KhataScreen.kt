package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.LedgerType
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.EmptyState
import com.tn.rxindexpharmapos.ui.components.IconBtn
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.overlays.CollectModal
import com.tn.rxindexpharmapos.ui.pos.overlays.EditCustomerModal
import com.tn.rxindexpharmapos.ui.pos.overlays.NewCustomerModal
import com.tn.rxindexpharmapos.ui.theme.Rx
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun KhataScreen(state: PosUiState, vm: PosViewModel) {
    var query by remember { mutableStateOf("") }
    // Picks the first customer who owes, else the first customer, else null. It is remembered
    // without keys, so later changes to the customer list do not move the selection.
    var selectedId by remember { mutableStateOf(state.customers.firstOrNull { it.due > 0 }?.id ?: state.customers.firstOrNull()?.id) }
    var collect by remember { mutableStateOf(false) }
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }

    // When a customer is requested as focus, select them, close the collect dialog and clear the request.
    LaunchedEffect(state.khataFocus) { state.khataFocus?.let { selectedId = it; collect = false; vm.clearKhataFocus() } }

    // Search matches the name, or the phone by its digits (the query's digits are normalised to ASCII first).
    val qDigits = asciiDigits(query).filter { it.isDigit() }
    val filtered = state.customers.filter {
        // A blank query matches every name. The trim lets a trailing space still match.
        val byName  = query.isBlank() || it.name.contains(query.trim(), ignoreCase = true)
        // Runs only when the query holds digits, and compares digits alone. For example, "17 12"
        // becomes "1712" and matches the phone "01712-345678".
        val byPhone = qDigits.isNotEmpty() && it.phone.filter(Char::isDigit).contains(qDigits)
        byName || byPhone
    }
    // Highest due first; customers whose due is below zero sort to the bottom.
    val sorted = filtered.sortedByDescending { it.due }
    // Looked up in the full list rather than the filtered one, so the ledger stays open while a
    // search hides that customer's row.
    val selected = state.customers.firstOrNull { it.id == selectedId }
    // Sums all customers regardless of the search, so dues below zero lower the total.
    val totalDue = state.customers.sumOf { it.due }

    // Running balance after each ledger entry; recalculated only when `selected` changes.
    val rows = remember(selected) {
        val acc = mutableListOf<BalRow>()
        selected?.ledger?.forEach { e ->
            val bal = (acc.lastOrNull()?.bal ?: 0) + (if (e.type == LedgerType.SALE) e.amt else -e.amt)
            acc += BalRow(e.date, e.type, e.amt, e.note, bal)
        }
        acc.toList()
    }

    Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
        // ── customer list ──
        Column(Modifier.width(340.dp).fillMaxHeight().border(1.dp, Rx.line, RoundedCornerShape(0.dp))) {
            Column(Modifier.padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Txt(tr("বাকির খাতা", "Due book"), Modifier.weight(1f), weight = FontWeight.ExtraBold, size = 17.sp)
                    Txt(tr("মোট বাকি", "Total due"), color = Rx.ink2, size = 12.sp)
                    Money(totalDue, 17.sp, color = Rx.red)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Box(Modifier.weight(1f)) {
                        PInput(query, { query = it },
                                placeholder = tr("নাম বা ফোন…", "Name or phone…"),
                                contentPadding = PaddingValues(start = 36.dp, top = 9.dp, end = 12.dp, bottom = 9.dp))
                        // The 16dp icon at 11dp ends at 27dp, inside the input's 36dp start
                        // padding, so typed text never runs under it.
                        Box(Modifier.padding(start = 11.dp).align(Alignment.CenterStart)) {
                            RxIcon("search", tint = Rx.ink3, size = 16.dp)
                        }
                    }
                    Btn(BtnKind.SECONDARY, BtnSize.MD, onClick = { adding = true }, icon = "plus",
                            label = tr("নতুন", "New"))
                }
            }
            // LazyColumn composes only the visible customer rows.
            LazyColumn(Modifier.weight(1f)) { khataItems(sorted, selectedId, { selectedId = it }, { collect = true }, { id -> editing = true; selectedId = id }) }
        }

        // ── the ledger page ──
        if (selected != null) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                Row(Modifier.fillMaxWidth().background(Color.White).border(1.dp, Rx.line, RoundedCornerShape(0.dp))
                        .padding(horizontal = 20.dp, vertical = 15.dp),
                        horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(44.dp).clip(CircleShape).background(Rx.paper), contentAlignment = Alignment.Center) {
                        // An empty name gives an empty avatar.
                        Txt(selected.name.take(1), size = 19.sp, weight = FontWeight.ExtraBold)
                    }
                    Box(Modifier.weight(1f)) {
                        // Tapping the name opens the edit-customer dialog.
                        Column(Modifier.clip(RoundedCornerShape(8.dp)).clickable { editing = true }
                                .pointerHoverIcon(PointerIcon.Hand)
                                .padding(horizontal = 6.dp, vertical = 3.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                                Txt(selected.name, size = 17.sp, weight = FontWeight.ExtraBold)
                                RxIcon("edit", tint = Rx.ink3, size = 14.dp)
                            }
                            if (selected.phone.isNotBlank()) {
                                Txt(selected.phone, color = Rx.ink2, size = 12.5.sp, family = FontFamily.Default)
                            } else {
                                Txt(tr("ফোন নেই — যোগ করুন", "No phone — add one"), color = Rx.green, size = 12.5.sp, weight = FontWeight.Bold)
                            }
                        }
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Txt(tr("বর্তমান বাকি", "Due now"), color = Rx.ink3, weight = FontWeight.Bold, size = 11.5.sp)
                        // Zero and below both show green; only a positive due is red.
                        Money(selected.due, 24.sp, color = if (selected.due > 0) Rx.red else Rx.green)
                    }
                    // Disabled at zero or below, so collection only opens for a customer who owes.
                    Btn(BtnKind.PRIMARY, BtnSize.MD, onClick = { collect = true }, icon = "banknote", enabled = selected.due > 0,
                            label = tr("টাকা জমা নিন", "Collect money"))
                    // SMS reminders are not available yet; the button only says so.
                    IconBtn("msg", { vm.toast(tr("বাকির SMS তাগাদা শিগগিরই আসছে — এখনো কিছু পাঠানো হয়নি",
                            "SMS reminders for dues are coming soon — nothing has been sent yet"), true) }, iconSize = 18.dp)
                }
                // Widths above 640dp centre the ledger instead of stretching it; taller ledgers
                // scroll.
                Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                    Column(Modifier.widthIn(max = 640.dp).fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Rx.ledgerPaper)
                            .border(1.dp, Rx.line2, RoundedCornerShape(6.dp))) {
                        LedgerHeader()
                        if (rows.isEmpty()) {
                            Box(Modifier.fillMaxWidth().padding(vertical = 26.dp), contentAlignment = Alignment.Center) {
                                Txt(tr("এখনও কোনো লেনদেন নেই", "No entries yet"), color = Rx.ink3, size = 13.sp)
                            }
                        } else rows.forEach { r ->
                            // A sale row whose note names an invoice that can still be returned
                            // gets a return link.
                            val invoice = remember(r.note) {
                                // Takes only the first match, such as "INV-0042-17" or
                                // "INV-0042-RX17". Each row's match is cached on its note text.
                                Regex("""INV-\d{4}-[A-Z]*\d+""").find(r.note)?.value }
                            // Only sale rows get the link, even when another entry's note names a
                            // returnable invoice.
                            val canReturn = r.type == LedgerType.SALE && invoice != null && invoice in state.returnableInvoices
                            LedgerRow(r, canReturn) { invoice?.let { vm.enterReturns(it) } }
                        }
                        Row(Modifier.fillMaxWidth().background(Rx.ledgerHead).border(1.dp, Rx.line2, RoundedCornerShape(0.dp))
                                .padding(horizontal = 18.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                                verticalAlignment = Alignment.Bottom) {
                            Txt(tr("বর্তমান ব্যালেন্স", "Balance now"), color = Rx.ink2, weight = FontWeight.Bold, size = 12.5.sp)
                            Money(selected.due, 18.sp, color = if (selected.due > 0) Rx.red else Rx.green)
                        }
                    }
                    Txt(tr("হাতের খাতার মতোই — ডানে জমা, বামে বাকি। ফেরতের ক্রেডিটও ডানেই দেখায়। সব হিসাব অটো।",
                            "Just like the paper khata — paid on the right, due on the left. A return's credit shows on the right too. All sums are automatic."),
                            color = Rx.ink3, size = 11.5.sp, modifier = Modifier.padding(top = 10.dp))
                }
            }
        } else {
            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                EmptyState(tr("কাস্টমার বাছুন", "Choose a customer"), icon = "book")
            }
        }
    }

    // The dialogs come after the Row so they draw over the screen. Collect and edit both need a
    // selected customer.
    if (collect && selected != null) CollectModal(selected, vm) { collect = false }
    if (adding) NewCustomerModal(vm) { adding = false }
    if (editing && selected != null) EditCustomerModal(selected, vm) { editing = false }
}

/** The searched customer rows, most due first. */
private fun LazyListScope.khataItems(
    list: List<Customer>,
    selectedId: String?,
    onSelect: (String) -> Unit,
    onCollect: () -> Unit,
    onEdit: (String) -> Unit
) {
    // Row keys are customer ids, which must be unique because LazyColumn rejects duplicate keys.
    // The row's Collect button selects the customer before opening the dialog, since the dialog
    // acts on the selected customer.
    items(list, key = { it.id }) { c ->
        val sel = c.id == selectedId
        Row(Modifier.fillMaxWidth().clickable { onSelect(c.id) }.pointerHoverIcon(PointerIcon.Hand).background(if (sel) Rx.red2 else Color.Transparent)
                .drawBottom(Rx.line)
                .padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(34.dp).clip(CircleShape).background(if (sel) Rx.red else Rx.ink4), contentAlignment = Alignment.Center) {
                Txt(c.name.take(1), color = Color.White, size = 13.sp, weight = FontWeight.ExtraBold)
            }
            Column(Modifier.weight(1f)) {
                Txt(c.name, size = 13.sp, weight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Txt(relTime(c.lastVisit), color = Rx.ink3, size = 11.sp)
            }
            // Collect sits beside the amount, only for someone who actually owes.
            if (c.due > 0) Btn(BtnKind.PRIMARY, BtnSize.SM, onClick = { onSelect(c.id); onCollect() }, icon = "banknote",
                    iconOnly = false, label = tr("জমা নিন", "Collect"))
            // Red when owed, blue below zero, and the lighter ink at exactly zero.
            Money(c.due, 14.sp, color = when { c.due > 0 -> Rx.red; c.due < 0 -> Rx.blue; else -> Rx.ink4 })
        }
    }
}

/** Fixed column widths keep the dates, due, credit and balance columns aligned. */
private val DateCol = 44.dp
/**
 * Three money columns take 234dp and the date takes 44dp; the details column gets whatever width
 * remains.
 */
private val MoneyCol = 78.dp

@Composable
fun LedgerHeader() {
    // The header and each ledger row scroll horizontally with their own scroll states, so they do
    // not move together.
    Row(Modifier.fillMaxWidth().background(Rx.ledgerHead).drawBottom(Rx.line)
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("তারিখ", "Date"), Modifier.width(DateCol), color = Rx.ink3, weight = FontWeight.Bold, size = 10.sp)
        Txt(tr("বিবরণ / ইনভয়েস", "Details / invoice"), Modifier.weight(1f), color = Rx.ink3, weight = FontWeight.Bold, size = 10.sp)
        Txt(tr("বাকি", "Due (Dr)"), modifier = Modifier.width(MoneyCol), textAlign = TextAlign.End, color = Rx.red, weight = FontWeight.Bold, size = 10.sp)
        Txt(tr("জমা", "Credit"), modifier = Modifier.width(MoneyCol), textAlign = TextAlign.End, color = Rx.green, weight = FontWeight.Bold, size = 10.sp)
        Txt(tr("ব্যালেন্স", "Balance"), modifier = Modifier.width(MoneyCol), textAlign = TextAlign.End, color = Rx.ink3, weight = FontWeight.Bold, size = 10.sp)
    }
}

@Composable
fun LedgerRow(r: BalRow, canReturn: Boolean = false, onReplace: () -> Unit) {
    // key() gives each row a known identity, so "remember" can save its state correctly.

    // The note, and the sale sections it is split into.
    val noteText = remember(r.note) { localDigits(r.note) }
    val sales = remember(r.note) { saleSections(r.note) }
    // Without sale sections, the return chip and the note ride the row's own note line.
    val noSaleChip = sales.isEmpty()
    // Top alignment keeps the date and amounts level with the first line when the details column
    // grows to several lines.
    val hasNote = noSaleChip && (canReturn || noteText.isNotBlank())
    // The key is the running balance, so a row's remembered scroll state is dropped whenever its
    // balance changes.
    key(r.bal) { Row(Modifier.fillMaxWidth().drawBottom(Rx.line).horizontalScroll(rememberScrollState())
                                .padding(horizontal = 18.dp, vertical = 14.dp),
                        verticalAlignment = if (hasNote) Alignment.Top else Alignment.CenterVertically) {
            // Dates are epoch milliseconds shown as day/month in the default time zone, with no
            // year.
            Txt(SimpleDateFormat("dd/MM", Locale.US).format(Date(r.date)), Modifier.width(DateCol).padding(top = 2.dp), color = Rx.ink3, size = 12.sp)
            Column(Modifier.weight(1f).padding(end = 10.dp)) {
                // Every type other than SALE is labelled as paid.
                Txt(when {
                        r.type == LedgerType.SALE -> tr("বিক্রয়", "Sale")
                        else -> tr("জমা", "Paid")
                    }, size = 12.sp, weight = FontWeight.Bold)
                // The chip and the note appear only when the note has no sale sections; otherwise
                // the sections stand in for them.
                if (noSaleChip && canReturn) ReplaceChip(onReplace)
                if (noSaleChip && noteText.isNotBlank())
                    Txt(noteText, color = Rx.ink3, size = 11.sp)
                sales.forEach { s -> when {
                    // A replacement sale: the returned item and this sale print together.
                    s.startsWith(RETURN_REPLACED_MARK) -> {
                        Txt(accentTr(tr("◇ বিনিময় — ফেরত ", "◇ Replacement — return ")) + s.removePrefix(RETURN_REPLACED_MARK), color = Rx.red, size = 11.sp, weight = FontWeight.Bold, fontStyle = FontStyle.Italic)
                        // Takes the text before the first " (", or the whole section when there is
                        // none.
                        Txt(accentTr(tr("বিক্রয় · ", "Sale · ")) + s.substringBefore(" ("), color = Rx.ink2, size = 10.5.sp, weight = FontWeight.Bold)
                        // The return reference, marked with a diamond.
                        Row(verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(top = 1.dp).horizontalScroll(rememberScrollState())) {
                            Txt("◇", color = Rx.green, size = 10.5.sp, weight = FontWeight.Bold)
                            // Everything after the mark is shown as the return reference.
                            Txt(localDigits(s.substringAfter(RETURN_REPLACED_MARK)),
                                modifier = Modifier.padding(start = 3.dp),
                                color = Rx.ink3, size = 10.5.sp, weight = FontWeight.Bold)
                        }
                    }
                    s.startsWith(RETURN_WAIVED_MARK) -> {
                        Txt(accentTr(tr("⚠ জমা (ক্রেডিট নোট ফেরত) ", "⚠ Paid (credit-note refund) ")) + s.removePrefix(RETURN_WAIVED_MARK), color = Rx.ink3, size = 11.sp, weight = FontWeight.Bold, fontStyle = FontStyle.Italic)
                        Txt(accentTr(tr("বিক্রয় · ", "Sale · ")) + s.substringBefore(" ("), color = Rx.ink2, size = 10.5.sp, weight = FontWeight.Bold)
                    }
                    else -> Txt(s, color = Rx.ink2, size = 10.5.sp, weight = FontWeight.Bold)
                } }
            }
            // Pads to six characters, so "500" becomes "000500" and a non-sale row shows "000000".
            // Values of six or more characters are left as they are.
            Txt((if (r.type == LedgerType.SALE) localDigits(r.amt.takaPlain()) else "0").padStart(6, '0'),
                    Modifier.width(MoneyCol), textAlign = TextAlign.End, color = Rx.red, weight = FontWeight.Bold, family = FontFamily.Default, size = 13.sp)
            // Only PAY fills this column, while the balance treats every non-SALE entry as a
            // deduction.
            Txt((if (r.type == LedgerType.PAY) localDigits(r.amt.takaPlain()) else "0").padStart(6, '0'),
                    Modifier.width(MoneyCol), textAlign = TextAlign.End, color = Rx.green, weight = FontWeight.Bold, family = FontFamily.Default, size = 13.sp)
            // The balance column shows the running figure from the rows, not `selected.due`.
            Txt(localDigits(r.bal.takaPlain()), Modifier.width(MoneyCol), textAlign = TextAlign.End, weight = FontWeight.ExtraBold, family = FontFamily.Default, size = 13.sp)
        }
}
}
