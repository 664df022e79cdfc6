/*
 * Checkout overlays: cash, mobile-money and on-due payment screens, plus the warning shown before
 * a risky sale. Each payment screen reads the cart total from PosUiState, builds one confirm
 * lambda that calls vm.completeSale with a PayMethod and a SaleExtra, and shares it between the
 * primary button and the key handler; back calls vm.closeOverlay. DuePay is two-step: a search
 * list fills the shared pick and q states through DuePayItem rows and their DuePayClickAction,
 * then a second view takes optional cash. The button-content vals and the key, content-type and
 * row classes for the lazy customer list live at file level and are reused by all of them.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Keypad
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Seg
import com.tn.rxindexpharmapos.ui.components.SegOption
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.SaleExtra
import com.tn.rxindexpharmapos.ui.theme.Rx
import kotlin.math.ceil

/**
 * Header row shared by every payment screen; force2 is passed so the total is drawn with two
 * decimals.
 */
@Composable
private fun ToPay(total: Double) = Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    Txt(tr("দিতে হবে", "To pay"), Modifier.weight(1f), color = Rx.ink2, size = 14.sp)
    Money(total, 30.sp, color = Rx.green, force2 = true)
}

/**
 * Back on the left, and a confirm button that takes the rest of the row through weight; each
 * screen supplies the confirm label content and whether it is enabled.
 */
@Composable
private fun PayButtons(confirmEnabled: Boolean, onBack: () -> Unit, onConfirm: () -> Unit, confirm: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Btn(BtnKind.SECONDARY, BtnSize.LG, onClick = onBack, content = goBackContent)
        Btn(BtnKind.PRIMARY, BtnSize.LG, enabled = confirmEnabled, modifier = Modifier.weight(1f), onClick = onConfirm, content = confirm)
    }

/** Cash: what the customer handed over, and the change to give back. */
@Composable
fun CashPay(state: PosUiState, vm: PosViewModel) {
    val total = state.cartTotals.total
    // Left empty, the field shows the exact amount and Enter takes it; typing starts a fresh figure.
    var got by remember { mutableStateOf("") }
    // An empty or unparseable field, such as a lone ".", falls back to the total rounded up: for a
    // total of 247.35 the sale takes 248 and change is 0.65.
    val received = got.toDoubleOrNull() ?: ceil(total)
    // The 0.005 margin lets a received amount equal to the total still count as enough when the
    // Double arithmetic leaves a tiny remainder.
    val enough = received + 0.005 >= total
    // Confirm does nothing while short, so Enter cannot finish an underpaid cash sale; change is
    // recorded as received minus total.
    val confirm = { if (enough) vm.completeSale(PayMethod.CASH, SaleExtra(received = received, change = received - total)); Unit }
    val back = { vm.closeOverlay() }
    OverlayShell(width = 480.dp, onClose = back, onKey = keys(confirm, back)) {
        OvHead("banknote", tr("ক্যাশ", "Cash"), back)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ToPay(total)
            FieldLabel(tr("পেয়েছি (৳)", "Received (৳)"))
            // Only digits and dots survive, capped at eight characters; the placeholder shows the
            // rounded-up total that an empty field would take.
            PInput(got, { got = asciiDigits(it).filter { c -> c.isDigit() || c == '.' }.take(8) }, autoFocus(), placeholder = ceil(total).toInt().toString())
            // Backspace drops the last character; any other key is appended, except that a lone
            // "0" is replaced, so "0" then "5" gives "5", not "05".
            Keypad({ k -> got = when (k) { "⌫" -> got.dropLast(1); else -> (if (got == "0") "" else got) + k } })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Txt(if (enough) tr("ভাংতি ফেরত", "Change to give") else tr("আরও লাগবে", "Still short"), Modifier.weight(1f), color = Rx.ink2, size = 14.sp)
                // Both branches show a non-negative figure: total 250 with "200" typed shows 50
                // still short in red.
                Money(if (enough) received - total else total - received, 22.sp, color = if (enough) Rx.green else Rx.red, force2 = true)
            }
            // Confirm is enabled only when enough has been received.
            PayButtons(enough, back, confirm, moneyReceivedConfirmContent)
        }
    }
}

/** bKash or Nagad: the channel and the transaction id. */
@Composable
fun MfsPay(state: PosUiState, vm: PosViewModel) {
    val total = state.cartTotals.total
    var channel by remember { mutableStateOf("bkash") }
    var trx by remember { mutableStateOf("") }
    // Received is always the full total; a transaction id that is blank after trimming is sent as
    // null.
    val confirm = { vm.completeSale(PayMethod.MFS, SaleExtra(received = total, channel = channel, trx = trx.trim().ifBlank { null })); Unit }
    val back = { vm.closeOverlay() }
    OverlayShell(width = 480.dp, onClose = back, onKey = keys(confirm, back)) {
        OvHead("phone", tr("বিকাশ / নগদ", "bKash / Nagad"), back)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ToPay(total)
            Seg(listOf(SegOption("bkash", tr("বিকাশ", "bKash")), SegOption("nagad", tr("নগদ", "Nagad"))), channel, { channel = it })
            FieldLabel(tr("ট্রানজেকশন আইডি (ঐচ্ছিক)", "Transaction id (optional)"))
            // Input is uppercased and cut to 20 characters.
            PInput(trx, { trx = it.uppercase().take(20) }, autoFocus(), placeholder = "TrxID")
            // Confirm is always enabled here, since the transaction id is optional.
            PayButtons(true, back, confirm, confirmContent)
        }
    }
}

/** On due: who takes it, and any cash paid now; the rest goes into the customer's khata. */
@Composable
fun DuePay(state: PosUiState, vm: PosViewModel) {
    val total = state.cartTotals.total
    // q is nullable because it is shared with DuePayClickAction; reads go through orEmpty.
    val q = remember { mutableStateOf<String?>("") }
    val pick = remember { mutableStateOf<Customer?>(null) }
    var cash by remember { mutableStateOf("") }
    val text = q.value.orEmpty().trim()
    val digits = asciiDigits(text).filter { it.isDigit() }
    // An empty query shows the eight customers with the highest due; otherwise a customer matches
    // by name, ignoring case, or, when the query holds digits, by those digits appearing in the
    // phone's digits, so "017" finds a phone "01711-234567".
    val found = if (text.isBlank()) state.customers.sortedByDescending { it.due }.take(8) else state.customers.filter {
        it.name.contains(text, ignoreCase = true) || (digits.isNotEmpty() && asciiDigits(it.phone).filter(Char::isDigit).contains(digits))
    }
    // A non-blank query with no digits and no exact name match gets a new-customer entry at the
    // top, with an empty id, the query as name and zero due: typing "Rahim" with only "Rahima" on
    // file lists the new "Rahim" first, then Rahima.
    val list = if (text.isNotBlank() && digits.isEmpty() && found.none { it.name.equals(text, ignoreCase = true) })
        listOf(Customer("", text, "", 0, emptyList(), isNew = true)) + found else found
    // An empty cash field counts as 0.
    val cashPart = cash.toIntOrNull() ?: 0
    val c = pick.value
    val confirm = {
        when {
            // With a customer picked, the sale completes on due with the cash part attached.
            c != null -> vm.completeSale(PayMethod.DUE, SaleExtra(cashPart = cashPart, customer = c))
            // Before a pick, confirm selects the first row, which is the new-customer entry
            // whenever one was prepended.
            list.isNotEmpty() -> pick.value = list.first()
        }
        Unit
    }
    // Back first returns from the picked view to the search; only from the search does it close
    // the overlay.
    val back = { if (c != null) pick.value = null else vm.closeOverlay() }
    // The shell's close and the header's close button always close the whole overlay, skipping the
    // step back that keys' back handler takes.
    OverlayShell(width = 480.dp, onClose = { vm.closeOverlay() }, onKey = keys(confirm, back)) {
        OvHead("book", tr("বাকিতে বিক্রি", "Sell on due"), { vm.closeOverlay() }, terra = true)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ToPay(total)
            if (c == null) {
                PInput(q.value.orEmpty(), { q.value = it }, autoFocus(), placeholder = tr("কাস্টমারের নাম বা ফোন…", "Customer's name or phone…"))
                // The list is capped at 260dp tall and scrolls beyond that.
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 260.dp).clip(RoundedCornerShape(12.dp)).border(1.dp, Rx.line, RoundedCornerShape(12.dp))) {
                    // The placeholder item shows only when neither a match nor a new-customer
                    // entry exists, which happens for a digit query with no phone match.
                    if (list.isEmpty()) item(content = noCustomerFoundContent)
                    // Keys combine index and id because every new-customer entry has an empty id;
                    // a fresh DuePayItem is built for each row with the current list and shared
                    // states.
                    items(list.size, DuePayItemKey({ i, cu -> "$i:${cu.id}" }, list), DuePayItemPlaceholder(list)) { i -> DuePayItem(list, pick, q)(this, i) }
                }
            } else {
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.terraLt).padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Txt(if (c.isNew) tr("নতুন: ${c.name}", "New: ${c.name}") else c.name, size = 15.sp, weight = FontWeight.Bold)
                        // The earlier due line is skipped for new entries and for a zero or
                        // negative due.
                        if (!c.isNew && c.due > 0) Txt(tr("আগের বাকি ", "Due before ") + com.tn.rxindexpharmapos.domain.fmtTk(c.due), color = Rx.terraDk, size = 12.sp)
                    }
                    // Clearing pick returns to the search; the row click had already emptied q, so
                    // the list reopens on the top-due view.
                    Btn(BtnKind.GHOST, BtnSize.SM, label = tr("বদলান", "Change"), onClick = { pick.value = null })
                }
                FieldLabel(tr("এখন নগদ দিল (৳, ঐচ্ছিক)", "Cash paid now (৳, optional)"))
                // Cash is digits only, capped at seven, so cashPart always parses within Int.
                PInput(cash, { cash = asciiDigits(it).filter { ch -> ch.isDigit() }.take(7) }, autoFocus(), placeholder = "0")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Txt(tr("খাতায় উঠবে", "Goes into the khata"), Modifier.weight(1f), color = Rx.ink2, size = 14.sp)
                    // The khata share is total minus cash, never below zero: total 500 with 600
                    // paid shows 0.
                    Money((total - cashPart).coerceAtLeast(0.0), 22.sp, color = Rx.terra)
                }
            }
            // Confirm is enabled once a customer is picked or there is a row to pick; the label
            // switches from adding a customer to writing to the khata.
            PayButtons(c != null || list.isNotEmpty(), back, confirm, if (c == null) addCustomerContent else writeToKhataContent)
        }
    }
}

/** Warns before a sale that takes expired stock or asks more than the MRP. */
@Composable
fun PayWarnDialog(state: PosUiState, vm: PosViewModel) {
    // With no payWarn in state the dialog draws nothing.
    val w = state.payWarn ?: return
    val back = { vm.closeOverlay() }
    // Selling anyway goes through proceedPay instead of a completeSale call here.
    val go = { vm.proceedPay() }
    OverlayShell(width = 480.dp, onClose = back, onKey = keys(go, back)) {
        OvHead("alert", tr("বিক্রির আগে দেখুন", "Look before selling"), back, gold = true)
        Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each heading shows only when its list has entries, and each entry follows as a
            // bullet line.
            if (w.expired.isNotEmpty()) Txt(tr("মেয়াদ শেষ ব্যাচ থেকে যাবে", "Taken from an expired batch"), color = Rx.red, size = 13.sp, weight = FontWeight.Bold)
            w.expired.forEach { Txt("• $it", size = 13.sp) }
            if (w.aboveMrp.isNotEmpty()) Txt(tr("দাম MRP-র বেশি", "Price above the MRP"), color = Rx.goldInkDk, size = 13.sp, weight = FontWeight.Bold)
            w.aboveMrp.forEach { Txt("• $it", size = 13.sp) }
            Box(Modifier.padding(top = 6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Btn(BtnKind.SECONDARY, BtnSize.LG, onClick = back, content = goBackContent)
                    Btn(BtnKind.DANGER, BtnSize.LG, modifier = Modifier.weight(1f), onClick = go, content = sellAnywayContent)
                }
            }
        }
    }
}

/** Shared button contents and list placeholder used by the pay overlays. */
    /**
     * Each slot is a val on an object, so the lambda is built once and the same instance is reused
     * on every recomposition. The inner Row sets its own 6dp gap and centring between label and
     * key hint, so it does not rely on the caller's row arrangement.
     */
    internal val writeToKhataContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // tr gets the Bengali text first and the English text second.
            Txt(
                text = tr("খাতায় লিখুন", "Write to khata"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // The hint is marked primary to match the white label; goBackContent leaves primary
            // off and sets no label colour.
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * Same inner-Row layout as writeToKhataContent, with the collect label.
     */
    internal val collectContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("জমা করুন", "Collect"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * There is no inner Row here, so the label and hint go straight into the caller's RowScope and
     * take their spacing and alignment from that row. It uses smaller 15sp text than the 17sp
     * labels above.
     */
    internal val goBackContent: @Composable RowScope.() -> Unit = {
        Txt(
            text = tr("ফিরে যান", "Go back"),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        KHint(text = "Esc")
    }

    /**
     * This uses the same flat layout as goBackContent, but with a white label and a primary Enter
     * hint.
     */
    internal val sellAnywayContent: @Composable RowScope.() -> Unit = {
        Txt(
            text = tr("তবুও বিক্রি করুন", "Sell anyway"),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        KHint(text = "Enter", primary = true)
    }

    /**
     * Confirm label DuePay shows before a customer is picked.
     */
    internal val addCustomerContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("কাস্টমার যোগ করুন", "Add customer"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * Confirm label for CashPay.
     */
    internal val moneyReceivedConfirmContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("টাকা এসেছে — নিশ্চিত", "Money received — confirm"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * Confirm label for MfsPay.
     */
    internal val confirmContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("নিশ্চিত করুন", "Confirm"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * Same inner-Row layout as writeToKhataContent, with the save label.
     */
    internal val saveContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("সংরক্ষণ করুন", "Save"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * The LazyItemScope receiver means this can only be emitted as an item inside a lazy list, not
     * as button content.
     */
    internal val noCustomerFoundContent: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With fillMaxWidth, the centred Box keeps the message centred across the full list
            // width.
            Txt(
                text = tr(
                    "কেউ মেলেনি — নাম লিখলে নতুন তৈরি হবে",
                    "No one found — type a name to add a new one",
                ),
                color = Rx.ink3,
                fontSize = 13.sp,
            )
        }
    }

/**
 * Draws one row of a customer list, and passes the shared pick and q states to the row's click
 * action.
 */
internal class DuePayItem(
    private val items: List<Customer>,
    private val pick: MutableState<Customer?>,
    private val q: MutableState<String?>,
) {
    /**
     * DuePay calls this as DuePayItem(list, pick, q)(this, i), passing the item scope explicitly.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val c = items[index]
        // Keyed on the customer so the click action is rebuilt only when this row shows a
        // different customer, not on every recomposition.
        val onClick = remember(c) { DuePayClickAction(c, pick, q) }
        Row(
            Modifier.fillMaxWidth()
                .background(
                    // The first row is highlighted as the top match.
                    when {
                        // This check must come before the plain index-0 case, or a new-customer
                        // entry at the top would get the green tint instead of terra.
                        index == 0 && c.isNew -> Rx.terraLt
                        // Every row after the first has no background tint.
                        index == 0 -> Rx.greenLt
                        else -> Color.Transparent
                    },
                )
                .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 13.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Round avatar, tinted terra for a new entry.
            Box(
                Modifier.size(34.dp).clip(CircleShape)
                    .background(if (c.isNew) Rx.terraLt else Rx.paper),
                contentAlignment = Alignment.Center,
            ) {
                // A plus icon marks a new entry; existing customers get the user icon, at 17dp
                // with stroke width 2.
                RxIcon(
                    if (c.isNew) "plus" else "user",
                    17.dp,
                    if (c.isNew) Rx.terra else Rx.ink2,
                    2f,
                )
            }
            Column(Modifier.weight(1f)) {
                Txt(
                    if (c.isNew) tr("নতুন: “${c.name}”", "New: “${c.name}”") else c.name,
                    size = 14.5.sp,
                    weight = FontWeight.Bold,
                )
                // A new entry has no phone yet, so a hint is shown in its place.
                Txt(
                    if (c.isNew) tr("এক লাইনে তৈরি হবে", "Created in one line") else c.phone,
                    color = Rx.ink3,
                    size = 12.sp,
                    family = FontFamily.Default,
                )
            }
            // The due badge appears only for existing customers with a positive due, so a zero or
            // negative due shows nothing.
            if (!c.isNew && c.due > 0) {
                Box(
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Rx.redLt)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                ) {
                    // The due is drawn in red on a light red pill.
                    Money(c.due, size = 12.5.sp, weight = FontWeight.Bold, color = Rx.red)
                }
            }
        }
    }
}

// LazyColumn item key, built from the row's index and customer.
class DuePayItemKey(
    private val key: (Int, Customer) -> Any,
    private val items: List<Customer>
) : (Int) -> Any {
    /**
     * index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}

// LazyColumn content type per row; none is set.
class DuePayItemPlaceholder(private val items: List<Customer>) : (Int) -> Any? {
    /**
     * Reading items[index] still throws on a bad index, matching the key lookup.
     */
    override fun invoke(index: Int): Any? { items[index]; return null }
}

/**
 * Holds its own row's customer, so each row's click selects that customer.
 */
private class DuePayClickAction(
    private val c: Customer,
    private val pickState: MutableState<Customer?>,
    private val queryState: MutableState<String?>
) : () -> Unit {
    /**
     * Picking also clears the search text, so returning from the picked view starts from an empty
     * query.
     */
    override fun invoke() { pickState.value = c; queryState.value = "" }
}
