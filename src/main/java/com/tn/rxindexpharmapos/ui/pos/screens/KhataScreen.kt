/*
 * Shows the pharmacy's due book: a searchable customer list on the left, sorted by amount owed,
 * and the selected customer's ledger with a running balance on the right. Local state holds the
 * search text, the selected customer id and one flag for each of three dialogs (collect, new
 * customer, edit customer). The collect, new-customer and edit dialogs are drawn after the main
 * Row so they sit above it. The list, the arrow-key handler and the selection all use the same
 * sorted list, and selection is looked up by id in the full customer list. Keyboard focus returns
 * to the screen whenever every dialog is closed.
 */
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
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
import com.tn.rxindexpharmapos.domain.ledgerNoteLabel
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
import com.tn.rxindexpharmapos.ui.components.bottomBorder
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.overlays.CollectModal
import com.tn.rxindexpharmapos.ui.pos.overlays.EditCustomerModal
import com.tn.rxindexpharmapos.ui.pos.overlays.NewCustomerModal
import com.tn.rxindexpharmapos.ui.theme.Rx

@Composable
fun KhataScreen(state: PosUiState, vm: PosViewModel) {
    var query by remember { mutableStateOf("") }
    // The first selection is the first customer with a positive due, else the first customer, else
    // null. For example, customers A (due 0) and B (due 50) start with B selected. `remember` has
    // no keys, so this runs once; later changes to `state.customers` do not reset it.
    var selectedId by remember { mutableStateOf(state.customers.firstOrNull { it.due > 0 }?.id ?: state.customers.firstOrNull()?.id) }
    // These three flags each show one dialog at the bottom of this function; closing a dialog
    // clears its flag.
    var collect by remember { mutableStateOf(false) }
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }

    // When a customer is requested as focus, select them, close the collect dialog and clear the request.
    LaunchedEffect(state.khataFocus) { state.khataFocus?.let { selectedId = it; collect = false; vm.clearKhataFocus() } }

    // Search matches the name, or the phone by its digits (the query's digits are normalised to ASCII first).
    val qDigits = asciiDigits(query).filter { it.isDigit() }
    val filtered = state.customers.filter {
        // A blank or whitespace-only query matches every customer by name. The name test uses the
        // trimmed query.
        val byName  = query.isBlank() || it.name.contains(query.trim(), ignoreCase = true)
        // The phone test runs only when the query holds at least one digit, and it compares digits
        // with separators stripped. For example, query "12" matches phone "017-123" because its
        // digits are "017123".
        val byPhone = qDigits.isNotEmpty() && asciiDigits(it.phone).filter(Char::isDigit).contains(qDigits)
        byName || byPhone
    }
    // `sortedByDescending` is stable, so customers with equal dues keep their order in
    // `state.customers`. Negative dues (credit) sort last. This order drives both the list and the
    // arrow keys.
    val sorted = filtered.sortedByDescending { it.due }
    // The lookup uses the full customer list, not the filtered one. A selected customer hidden by
    // the search still keeps their ledger on screen.
    val selected = state.customers.firstOrNull { it.id == selectedId }
    // The header total covers every customer whatever the search says, and negative dues reduce
    // it.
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

    // ↑↓ move the selected customer in the list's order, Enter opens Collect for one with a due.
    val keys = remember { FocusRequester() }
    // The key is the combined flag, so the effect reruns when the last open dialog closes and
    // takes focus back for the arrow keys. `runCatching` swallows any exception `requestFocus`
    // throws, such as when the requester is not attached yet.
    LaunchedEffect(collect || adding || editing) { if (!(collect || adding || editing)) runCatching { keys.requestFocus() } }
    Row(Modifier.fillMaxSize().focusRequester(keys).focusTarget().onPreviewKeyEvent { e ->
        if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        val at = sorted.indexOfFirst { it.id == selectedId }
        when (e.key) {
            Key.DirectionDown, Key.DirectionUp -> {
                // `at` is -1 when the selection is not in `sorted`. Down then gives index 0, and
                // Up gives -2, which is clamped to 0, so both pick the first row. With an empty
                // list the index clamps to -1, `getOrNull` yields null and nothing changes. Arrow
                // keys are consumed either way, before a focused search field sees them.
                sorted.getOrNull((at + if (e.key == Key.DirectionDown) 1 else -1).coerceAtLeast(0).coerceAtMost(sorted.lastIndex))?.let { selectedId = it.id }
                true
            }
            // Enter is consumed, and opens Collect, only when the selected customer owes more than
            // zero. Otherwise it passes on.
            Key.Enter, Key.NumPadEnter -> ((selected?.due ?: 0) > 0).also { if (it) collect = true }
            else -> false
        }
    }, verticalAlignment = Alignment.Top) {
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
                        // The 36dp start padding leaves room for the search icon, which is
                        // overlaid at 11dp from the start.
                        PInput(query, { query = it },
                                placeholder = tr("নাম বা ফোন…", "Name or phone…"),
                                contentPadding = PaddingValues(start = 36.dp, top = 9.dp, end = 12.dp, bottom = 9.dp))
                        Box(Modifier.padding(start = 11.dp).align(Alignment.CenterStart)) {
                            RxIcon("search", color = Rx.ink3, size = 16.dp)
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
                        Txt(selected.name.take(1), size = 19.sp, weight = FontWeight.ExtraBold)
                    }
                    Box(Modifier.weight(1f)) {
                        // Tapping the name opens the edit-customer dialog.
                        Column(Modifier.clip(RoundedCornerShape(8.dp)).clickable { editing = true }
                                .pointerHoverIcon(PointerIcon.Hand)
                                .padding(horizontal = 6.dp, vertical = 3.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                                Txt(selected.name, size = 17.sp, weight = FontWeight.ExtraBold)
                                RxIcon("edit", color = Rx.ink3, size = 14.dp)
                            }
                            // A blank phone shows a prompt instead; tapping anywhere in this
                            // column opens the edit dialog, where it can be added.
                            if (selected.phone.isNotBlank()) {
                                Txt(selected.phone, color = Rx.ink2, size = 12.5.sp, family = FontFamily.Default)
                            } else {
                                Txt(tr("ফোন নেই — যোগ করুন", "No phone — add one"), color = Rx.green, size = 12.5.sp, weight = FontWeight.Bold)
                            }
                        }
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Txt(tr("বর্তমান বাকি", "Due now"), color = Rx.ink3, weight = FontWeight.Bold, size = 11.5.sp)
                        // The amount is red while the customer owes and green at zero or in
                        // credit.
                        Money(selected.due, 24.sp, color = if (selected.due > 0) Rx.red else Rx.green)
                    }
                    // The button is disabled at zero or negative due, the same rule the Enter
                    // shortcut uses.
                    Btn(BtnKind.PRIMARY, BtnSize.MD, onClick = { collect = true }, icon = "banknote", enabled = selected.due > 0,
                            label = tr("টাকা জমা নিন", "Collect money"))
                    // SMS reminders are not available yet; the button only says so.
                    IconBtn("msg", { vm.toast(tr("বাকির SMS তাগাদা শিগগিরই আসছে — এখনো কিছু পাঠানো হয়নি",
                            "SMS reminders for dues are coming soon — nothing has been sent yet"), true) }, iconSize = 18.dp)
                }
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
                                // The pattern is "INV-", four digits, a hyphen, optional uppercase
                                // letters, then digits. For example, "INV-0001-AB12" matches. Only
                                // the first match in the note is used, and the regex is rebuilt
                                // only when the note changes.
                                Regex("""INV-\d{4}-[A-Z]*\d+""").find(r.note)?.value }
                            // The return link is offered only on SALE rows whose invoice appears
                            // in `state.returnableInvoices`.
                            val canReturn = r.type == LedgerType.SALE && invoice != null && invoice in state.returnableInvoices
                            LedgerRow(r, canReturn) { invoice?.let { vm.enterReturns(it) } }
                        }
                        Row(Modifier.fillMaxWidth().background(Rx.ledgerHead).border(1.dp, Rx.line2, RoundedCornerShape(0.dp))
                                .padding(horizontal = 18.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                                verticalAlignment = Alignment.Bottom) {
                            Txt(tr("বর্তমান ব্যালেন্স", "Balance now"), color = Rx.ink2, weight = FontWeight.Bold, size = 12.5.sp)
                            // The footer shows the customer's stored due, not the last row's
                            // computed balance.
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

    // Collect and edit need a selected customer; if the selection disappears, their dialogs are
    // not drawn even while their flag is set.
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
    // When no customer matches, a single placeholder item is shown above the (empty) rows.
    if (list.isEmpty()) item { KhataEmptyItem() }
    // Keying rows by customer id keeps each row's state with its customer when the list re-sorts.
    // LazyColumn requires these keys to be unique.
    items(list, key = { it.id }) { c ->
        val sel = c.id == selectedId
        Row(Modifier.fillMaxWidth().clickable { onSelect(c.id) }.pointerHoverIcon(PointerIcon.Hand).background(if (sel) Rx.red2 else Color.Transparent)
                .bottomBorder(Rx.line)
                .padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(34.dp).clip(CircleShape).background(if (sel) Rx.red else Rx.ink4), contentAlignment = Alignment.Center) {
                Txt(c.name.take(1), color = Color.White, size = 13.sp, weight = FontWeight.ExtraBold)
            }
            Column(Modifier.weight(1f)) {
                Txt(c.name, size = 13.sp, weight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Txt(c.phone, color = Rx.ink3, size = 11.sp)
            }
            // Collect sits beside the amount, only for someone who actually owes.
            if (c.due > 0) Btn(BtnKind.PRIMARY, BtnSize.SM, onClick = { onSelect(c.id); onCollect() }, icon = "banknote",
                    iconOnly = false, label = tr("জমা নিন", "Collect"))
            // The amount is red for an amount owed, blue for a credit (negative due) and grey at
            // zero.
            Money(c.due, 14.sp, color = when { c.due > 0 -> Rx.red; c.due < 0 -> Rx.blue; else -> Rx.ink4 })
        }
    }
}

// Column header row of the ledger table.
@Composable
private fun LedgerHeader() {
    // The column widths (86dp, flexible, 80dp, 80dp, 88dp) match those in `LedgerRow` so the
    // headers line up with the entries.
    Row(Modifier.fillMaxWidth().background(Rx.ledgerHead).border(1.dp, Rx.line2, RoundedCornerShape(0.dp)).padding(horizontal = 18.dp, vertical = 9.dp)) {
        Txt(tr("তারিখ", "Date"), Modifier.width(86.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2)
        Txt(tr("বিবরণ", "Details"), Modifier.weight(1f), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2)
        Txt(tr("বাকি", "Due"), Modifier.width(80.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2, textAlign = TextAlign.End)
        Txt(tr("জমা", "Paid"), Modifier.width(80.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2, textAlign = TextAlign.End)
        Txt(tr("ব্যালেন্স", "Balance"), Modifier.width(88.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2, textAlign = TextAlign.End)
    }
}

// Round avatar showing the first letter of the name.
@Composable
private fun Avatar(
    name: String,
    on: Boolean,
) {
    Box(
        modifier =
            Modifier.size(36.dp).clip(CircleShape).background(
                if (on) Color.White else Rx.paper,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Txt(name.take(1), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2)
    }
}

// One ledger line: date, note with an optional return action, sale amount, paid/returned amount and running balance.
@Composable
private fun LedgerRow(r: BalRow, canReturn: Boolean = false, onReturn: () -> Unit = {}) {
    // Each row has a fixed height of 36dp; the note is kept to one line and cut with an ellipsis.
    Row(Modifier.fillMaxWidth().height(36.dp)
        .border(1.dp, Rx.line.copy(alpha = 0.5f), RoundedCornerShape(0.dp)).padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Txt(r.date, Modifier.width(86.dp), color = Rx.ink2, size = 12.5.sp)
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (r.type == LedgerType.RETURN) {
                RxIcon("ret", 13.dp, Rx.green, 2.6f)
            }
            Txt(ledgerNoteLabel(r.note), Modifier.weight(1f),
                color = if (r.type == LedgerType.RETURN) Rx.greenDk else Rx.ink, size = 13.sp,
                family = FontFamily.Default,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (canReturn) Box(Modifier.clip(RoundedCornerShape(6.dp)).border(1.dp, Rx.line2,
                RoundedCornerShape(6.dp)).background(Color.White)
                .clickable(onClick = onReturn)
                .padding(horizontal = 7.dp, vertical = 1.dp)) {
                Txt(tr("ফেরত", "Return"), weight = FontWeight.Bold, color = Rx.ink2, size = 11.sp)
            }
        }
        Box(Modifier.width(80.dp), contentAlignment = Alignment.CenterEnd) {
            // Only SALE amounts go in the Due column; other rows show a dash here.
            if (r.type == LedgerType.SALE) Money(r.amt, color = Rx.red, weight = FontWeight.Bold, size = 13.5.sp)
            else Txt("–", color = Rx.line2, size = 13.sp)
        }
        Box(Modifier.width(80.dp), contentAlignment = Alignment.CenterEnd) {
            // Every non-SALE entry, payments and returns alike, goes in the Paid column, matching
            // the subtraction in the running balance.
            if (r.type != LedgerType.SALE) Money(r.amt, color = Rx.green, weight = FontWeight.Bold, size = 13.5.sp)
            else Txt("–", color = Rx.line2, size = 13.sp)
        }
        Box(Modifier.width(88.dp), contentAlignment = Alignment.CenterEnd) {
            // The balance is shown in green at zero or below, meaning nothing is owed.
            Money(r.bal, color = if (r.bal > 0) Rx.ink else Rx.green, weight = FontWeight.ExtraBold, size = 13.5.sp)
        }
    }
}

/**
 * The empty-list placeholder is declared on `LazyItemScope`, so it can only be called inside an
 * `item` block such as the one in `khataItems`.
 */
@Composable
private fun LazyItemScope.KhataEmptyItem() = EmptyState(
        title = tr("কেউ মেলেনি", "No one found"),
        sub = tr(
            "\"নতুন\" চেপে কাস্টমার যোগ করুন (আগের বাকিসহ), অথবা বাকিতে বিক্রির সময় (Ctrl+F9)।",
            "Press \"New\" to add a customer (with an earlier due), or add one while selling on due (Ctrl+F9).",
        ),
        icon = "users",
    )
