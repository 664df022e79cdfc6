/*
 * Holds everything the POS screen shows in one data class with defaults, so an update is a copy
 * with the changed fields. The derived properties are recomputed from those fields on each read:
 * printer and drawer availability, trial days, idleness, cart totals, alert counts and due counts.
 * The active cart lives in the cart, cartSel, discount and credit fields, while the other
 * CART_COUNT slots sit in parked. The carts property merges these into one list, and withCarts
 * splits a list back out, so switching carts is withCarts(n, carts).
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.data.repository.Top10Item
import com.tn.rxindexpharmapos.domain.CART_COUNT
import com.tn.rxindexpharmapos.domain.CartDraft
import com.tn.rxindexpharmapos.domain.PcLimitNotice
import com.tn.rxindexpharmapos.domain.PlanView
import com.tn.rxindexpharmapos.domain.Referral
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.cartTotalsOf
import com.tn.rxindexpharmapos.domain.expMonths
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.isLow
import com.tn.rxindexpharmapos.domain.model.BillingPlan
import com.tn.rxindexpharmapos.domain.model.CartLine
import com.tn.rxindexpharmapos.domain.model.CartTotals
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.DbInfo
import com.tn.rxindexpharmapos.domain.model.Discount
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosSecurity
import com.tn.rxindexpharmapos.domain.model.RefundMethod
import com.tn.rxindexpharmapos.domain.model.RetCredit
import com.tn.rxindexpharmapos.domain.model.RetLine
import com.tn.rxindexpharmapos.domain.model.ReturnRecord
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.SaleRecord
import com.tn.rxindexpharmapos.domain.model.Shop
import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.domain.model.Subscription
import com.tn.rxindexpharmapos.domain.model.TodayTotals
import com.tn.rxindexpharmapos.domain.model.WeekDay
import com.tn.rxindexpharmapos.domain.model.WriteoffRow
import com.tn.rxindexpharmapos.domain.model.retCartTotal
import com.tn.rxindexpharmapos.domain.tr

/** Single immutable snapshot the POS screen binds to. */
data class PosUiState(
    val view: PosView = PosView.SELL,
    val meds: List<Med> = emptyList(),
    val searchResults: List<Med> = emptyList(),
    val customers: List<Customer> = emptyList(),
    val cart: List<CartLine> = emptyList(),
    val cartSel: String? = null,
    val discount: Discount = Discount(),
    val cartNo: Int = 0,
    val parked: List<CartDraft> = List(CART_COUNT) { CartDraft() },
    val overlay: Overlay? = null,
    val lastSale: Sale? = null,
    val today: TodayTotals = TodayTotals(0, 0, 0, 0, 0),
    val shop: Shop = Shop("", "", "", "", ""),
    val drawerAuto: Boolean = true,
    val paper: String = "80",
    val receiptNote: String = "",
    val lang: String = "bn",
    val pendingSync: Int = 0,
    val toasts: List<Toast> = emptyList(),
    val booting: Boolean = true,
    val authed: Boolean = false,
    val authMode: AuthMode = AuthMode.SIGNUP,
    val authBusy: Boolean = false,
    val devCode: String? = null,
    val otpResendIn: Int = 0,
    val authPhone: String = "",
    val signupDraft: SignupDraft? = null,
    val sessionNote: String? = null,
    val pcLimitNotice: PcLimitNotice? = null,
    val onboarded: Boolean = true,
    val obStartStep: Int = 0,
    val coach: Boolean = false,
    val offline: Boolean = false,
    val lastSyncAt: Long? = null,
    val historyLoading: Boolean = false,
    val locked: Boolean = false,
    val emptyStock: Boolean = false,
    val subscription: Subscription? = null,
    val plan: PlanView? = null,
    val planNoticeDue: Boolean = false,
    val plans: List<BillingPlan> = emptyList(),
    val referral: Referral? = null,
    val referralBusy: Boolean = false,
    val subOverlay: Boolean = false,
    val listReq: ListRequest? = null,
    val stockEdit: StockEdit? = null,
    val stripAsk: StripAsk? = null,
    val printerName: String? = null,
    val printers: List<String> = emptyList(),
    val printerIssue: String? = null,
    val drawerConnected: Boolean = true,
    val week: List<WeekDay> = emptyList(),
    val month: WeekDay = WeekDay("", 0, 0, 0),
    val yesterdaySoFar: Int = 0,
    val top10: List<Top10Item> = emptyList(),
    val suppliers: List<String> = emptyList(),
    val dbInfo: DbInfo = DbInfo("—", "—", "—"),
    val retTab: RetTab = RetTab.SALE,
    val retSales: List<SaleRecord> = emptyList(),
    val retQuery: String = "",
    val retRange: String = "today",
    val retSale: SaleRecord? = null,
    val retSaleRets: List<String> = emptyList(),
    val retLineHi: Int = 0,
    val retNoReceipt: Boolean = false,
    val retCart: List<RetLine> = emptyList(),
    val retCartSel: String? = null,
    val retReason: String? = null,
    val refundMethod: RefundMethod? = null,
    val pinReasons: List<String> = emptyList(),
    val pendingWriteoff: List<String> = emptyList(),
    val pendingStockFix: StockFix? = null,
    val payWarn: PayWarn? = null,
    val lastReturn: ReturnRecord? = null,
    val credit: RetCredit? = null,
    val security: PosSecurity = PosSecurity(),
    val retTodayCount: Int = 0,
    val retNextNo: String = "",
    val retTodayAmt: Double = 0.0,
    val writeoffs: List<WriteoffRow> = emptyList(),
    val returnableInvoices: Set<String> = emptySet(),
    val retFocusTick: Int = 0,
    val khataFocus: String? = null,
) {
    // Linear scan that returns the first med whose id matches, so a duplicate id resolves to the
    // earlier entry, and an unknown id gives null.
    fun medById(id: String): Med? = meds.firstOrNull { it.id == id }

    // True only when a printer name is chosen and it appears in the current printers list; a null
    // name or a name no longer listed gives false.
    val printer: Boolean
        get() = printerName != null && printerName in printers
    // Every condition must hold. For example, paper "80", a listed printer, no printerIssue and
    // drawerConnected give true, while switching paper to "a5" alone makes it false.
    val drawer: Boolean
        get() = drawerConnected && printer && printerIssue == null && paper != "a5"
    // Adds the shop's auto-open setting on top of drawer availability, so a usable drawer with
    // drawerAuto off stays inactive.
    val drawerActive: Boolean
        get() = drawer && drawerAuto
    // Null unless the subscription status is TRIAL; it is also null during a trial when plan is
    // null.
    val trialDaysLeft: Int?
        get() = if (subscription?.status == SubStatus.TRIAL)
            plan?.daysLeft else null

    /** No modal flow in progress. */
    val idle: Boolean
        get() = authed && onboarded && !coach && overlay == null && !subOverlay &&
            listReq == null && stockEdit == null && stripAsk == null &&
            cart.isEmpty() && retCart.isEmpty() && retSale == null

    // Computed afresh on every access from the live cart, discount and credit, so it never goes
    // stale after a copy.
    val cartTotals: CartTotals
        get() = cartTotalsOf(cart, discount, credit)

    // Slot cartNo is built from the live fields and the others come from parked. getOrElse fills
    // an empty draft if parked is shorter than CART_COUNT. With cartNo 1, index 1 holds the live
    // cart and indexes 0 and 2 hold parked drafts.
    val carts: List<CartDraft>
        get() = List(CART_COUNT) { i -> if (i == cartNo) CartDraft(cart, cartSel, discount, credit) else parked.getOrElse(i) { CartDraft() } }

    /** Makes cart [no] of [all] the active cart and empties its parked slot. */
    fun withCarts(no: Int, all: List<CartDraft>): PosUiState {
        // Throws if no is outside all's indices. Called with carts, the old live cart already sits
        // at its old index in all, so after this call it ends up parked while slot no becomes
        // live.
        val on = all[no]
        // Only the cart-related fields change; every other field carries over from this state.
        return copy(
            cart = on.lines, cartSel = on.sel, discount = on.discount, cartNo = no,
            parked = all.mapIndexed { i, c -> if (i == no) CartDraft() else c },
            credit = on.credit,
        )
    }

    /** Reasons a return cart needs a PIN; empty when none apply. */
    fun pinReasonsFor(cart: List<RetLine>, sale: SaleRecord?): List<String> = buildList {
        // A single reason is added no matter how many lines lack a receipt.
        if (cart.any { it.noReceipt }) add(tr("রশিদ ছাড়া ফেরত", "Return without receipt"))
        // The comparison is strict, so a sale exactly windowDays old needs no PIN. A null sale, as
        // in a no-receipt return, skips this check.
        if (sale != null && sale.daysAgo > security.windowDays)
            // The message embeds both the configured window and the sale's actual age, in Bengali
            // and English forms.
            add(tr("${bn(security.windowDays)} দিনের বেশি পুরনো বিক্রি (${bn(sale.daysAgo)} দিন)",
                   "Sale older than ${bn(security.windowDays)} days (${bn(sale.daysAgo)} days)"))
        // Also strict, so a refund total equal to pinThreshold passes without this reason. Reasons
        // accumulate, so one return can list up to three.
        if (retCartTotal(cart) > security.pinThreshold)
            add(tr("${fmtTk(security.pinThreshold)}-এর বেশি ফেরত", "Refund above ${fmtTk(security.pinThreshold)}"))
    }

    /** Low-stock meds plus batches expiring in under 3 months. */
    val alertCount: Int
        get() = meds.count { isLow(it) } + meds.flatMap { it.batches }.count { expMonths(it.exp) < 3 }

    /** Number of customers with an outstanding due. */
    val khataDueCount: Int
        get() = customers.count { it.due > 0 }
}
