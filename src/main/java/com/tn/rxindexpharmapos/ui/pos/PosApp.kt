/*
 * Renders the whole point-of-sale window from one PosViewModel state flow. It draws a title bar,
 * optional banners, a left navigation rail, the screen for the current view and a status footer.
 * On top of these it draws overlays, modals, onboarding, the sign-in gate and toasts, in that
 * order. Every composable here reads the same PosUiState and changes things only by calling
 * view-model methods or setting its view, so the state flow is the single path data takes. PosApp
 * rebuilds the tree whenever AppLang.current changes, because every label comes from tr calls made
 * during composition. Keyboard handling lives elsewhere: the content only publishes a
 * PosKeyHandler that holds the view model, the live state and two focus requesters.
 */
package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.tn.rxindexpharmapos.data.dto.DeviceInfoDto
import com.tn.rxindexpharmapos.domain.AppLang
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnTime
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.signOutCartsNote
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.resources.pharmabondhu_logo
import com.tn.rxindexpharmapos.ui.LocalGlobalKeyHandler
import com.tn.rxindexpharmapos.ui.LocalDraggableTitleBar
import com.tn.rxindexpharmapos.ui.LocalWindowActions
import com.tn.rxindexpharmapos.ui.WindowActions
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.LegendItem
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.WholeItemsRow
import com.tn.rxindexpharmapos.ui.components.WinControls
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.overlays.AuthGate
import com.tn.rxindexpharmapos.ui.pos.overlays.CashPay
import com.tn.rxindexpharmapos.ui.pos.overlays.CoachMarks
import com.tn.rxindexpharmapos.ui.pos.overlays.DuePay
import com.tn.rxindexpharmapos.ui.pos.overlays.ListRequestOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.MfsPay
import com.tn.rxindexpharmapos.ui.pos.overlays.Onboarding
import com.tn.rxindexpharmapos.ui.pos.overlays.OvHead
import com.tn.rxindexpharmapos.ui.pos.overlays.OverlayShell
import com.tn.rxindexpharmapos.ui.pos.overlays.PayWarnDialog
import com.tn.rxindexpharmapos.ui.pos.overlays.PcLimitDialog
import com.tn.rxindexpharmapos.ui.pos.overlays.PinDialog
import com.tn.rxindexpharmapos.ui.pos.overlays.RefundPane
import com.tn.rxindexpharmapos.ui.pos.overlays.ReturnSuccess
import com.tn.rxindexpharmapos.ui.pos.overlays.StockEditOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.StripAskOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.SubscribeOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.SuccessPanel
import com.tn.rxindexpharmapos.ui.pos.overlays.lockBannerLine
import com.tn.rxindexpharmapos.ui.pos.screens.AlertsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.KhataScreen
import com.tn.rxindexpharmapos.ui.pos.screens.PurchaseScreen
import com.tn.rxindexpharmapos.ui.pos.screens.ReportsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.ReturnsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.SellScreen
import com.tn.rxindexpharmapos.ui.pos.screens.SettingsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.StockScreen
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily
import org.jetbrains.compose.resources.painterResource

/**
 * A getter rather than a stored list, so the list and its tr labels are built again on each read
 * and follow the language in force at that moment. Entry order is the rail's top-to-bottom order,
 * and each NavRail pass reads it once.
 */
private val NAV: List<NavItem>
    get() = listOf(
    NavItem(PosView.SELL,     "banknote", tr("বিক্রি", "Sell")),
    NavItem(PosView.RETURNS,  "ret",      tr("ফেরত", "Returns")),
    NavItem(PosView.KHATA,    "book",     tr("বাকির খাতা", "Due book")),
    NavItem(PosView.PURCHASE, "intake",   tr("স্টক তোলা", "Stock in")),
    NavItem(PosView.STOCK,    "package",  tr("স্টক", "Stock")),
    NavItem(PosView.ALERTS,   "bell",     tr("অ্যালার্ট", "Alerts")),
    NavItem(PosView.REPORTS,  "chart",    tr("রিপোর্ট", "Reports")),
    NavItem(PosView.SETTINGS, "sliders",  tr("সেটিংস", "Settings")),
)

/* ═════════════════════════════════ ROOT — keyboard + layout ════════════════════════════════════ */

private fun legendFor(s: PosUiState): List<Pair<String, String>> = when (s.view) {
    // Builds the footer legend as (key, label) pairs chosen by the current view. Sell has the
    // longest list. Returns has hints only on its SALE tab. Khata and Purchase have short lists,
    // and any other view gets an empty list, which leaves the legend area blank.
    PosView.SELL -> listOf(
        "Ctrl+F1" to tr("খুঁজুন", "Search"), "Enter" to tr("যোগ", "Add"), "F2" to tr("ইউনিট", "Unit"),
        "F3" to tr("পরের কার্ট", "Next cart"), "Ctrl+F4" to tr("ডিসকাউন্ট", "Discount"),
        "Ctrl+F5" to tr("ক্যাশ", "Cash"), "Ctrl+F6" to tr("বিকাশ/নগদ", "bKash/Nagad"),
        "Ctrl+F9" to tr("বাকি", "Due"), "Ctrl+F8" to tr("শেষ রসিদ", "Last receipt"),
        "F10" to tr("ফেরত", "Return"), "Ctrl+N" to tr("নতুন", "New"),
    )
    // Any returns tab other than SALE yields an empty legend. This matches the return-mode banner,
    // which is also shown only on SALE.
    PosView.RETURNS -> when (s.retTab) {
        RetTab.SALE -> listOf(
            "F10" to tr("ইনভয়েস", "Invoice"), "Enter" to tr("খুলুন", "Open"), "↑↓" to tr("লাইন", "Line"),
            "0–9 + −" to tr("পরিমাণ", "Quantity"), "F2" to tr("অবস্থা", "Condition"), "F5" to tr("নগদ ফেরত", "Cash refund"),
            "F6" to tr("ক্রেডিট", "Credit"), "F9" to tr("বাকি কমান", "Reduce due"), "Esc" to tr("বিক্রিতে", "To selling"),
        )
        else -> emptyList()
    }
    PosView.KHATA -> listOf("↑↓" to tr("কাস্টমার", "Customer"), "Enter" to tr("জমা নিন", "Collect"))
    PosView.PURCHASE ->
        listOf("Tab" to tr("পরের ঘর", "Next cell"), "Enter" to tr("ওষুধ বাছুন", "Pick medicine"), "Ctrl+S" to tr("সংরক্ষণ", "Save"))
    else -> emptyList()
}

/**
 * key(AppLang.current) throws away everything remembered inside PosAppContent when the language
 * changes. The sign-out flag and the focus requesters start fresh, and the root-focus effect runs
 * again.
 */
@Composable
fun PosApp(vm: PosViewModel) {
    key(AppLang.current) { PosAppContent(vm) }
}

// Main POS composable: sets up focus, global keys and side effects, then lays
// out the title bar, banners, screens, overlays and toasts.
@Composable
private fun PosAppContent(vm: PosViewModel) {
    // The State object is kept as well as its value because PosKeyHandler receives it. A key press
    // can then read the newest state instead of the snapshot from this composition.
    val stateDelegate = vm.state.collectAsState()
    val state by stateDelegate
    // Until booting finishes, render only the background.
    if (state.booting) {
        Box(Modifier.fillMaxSize().background(Rx.bg))
        // Returning before any remember or effect means the focus requesters, the sign-out flag
        // and the key handler publication are first created only after booting ends. While
        // booting, this composable publishes no key handler.
        return
    }
    // Sign-out confirmation is local UI state, not view-model state. The title bar's sign-out
    // button sets it and the dialog's dismiss clears it. The dialog is also gated on authed, so a
    // leftover true while signed out draws nothing.
    val confirmSignOut = remember { mutableStateOf(false) }
    // searchFocus and discountFocus go both to SellScreen and to the key handler, so keys can move
    // focus into those fields. retInvFocus is passed only to ReturnsScreen.
    val searchFocus = remember { FocusRequester() }
    val discountFocus = remember { FocusRequester() }
    val retInvFocus = remember { FocusRequester() }

    // Root focus: park keyboard focus on the root container.
    val rootFocus = remember { FocusRequester() }
    // Runs once each time this content enters composition: after boot, and again after every
    // language switch through the key in PosApp. requestFocus can throw if the requester is not
    // yet attached to a modifier, hence the catch.
    LaunchedEffect(Unit) {
        try {
            rootFocus.requestFocus()
        } catch (_: Throwable) {
            // A failed focus request is ignored.
        }
    }

    // Show the plan notice once it is due and the app is idle.
    val noticeNow = state.planNoticeDue && state.idle
    // Keyed on the boolean, so the effect restarts only when noticeNow flips. showPlanNotice is
    // called on each false-to-true change, not on every recomposition while it stays true.
    LaunchedEffect(noticeNow) {
        if (noticeNow) vm.showPlanNotice()
    }

    // Publish the VM, state and focus targets to the global keyboard handler.
    val globalKeys = LocalGlobalKeyHandler.current
    // SideEffect runs after every successful composition, so a new handler is assigned each time.
    // Because it holds the State object, it still sees later state changes between assignments.
    androidx.compose.runtime.SideEffect {
        globalKeys.value = PosKeyHandler(
            vm = vm,
            stateDelegate = stateDelegate,
            searchFocus = searchFocus,
            discountFocus = discountFocus
        )
    }

    // Box children paint in order, so each later block below draws over the earlier ones. The
    // toast column comes last, so toasts appear even above the sign-in gate.
    Box(
        Modifier
            .fillMaxSize()
            .background(Rx.bg)
            // focusRequester first so `requestFocus()` lands on a focusable
            // target; focusTarget second makes the Box itself a focus stop.
            .focusRequester(rootFocus)
            .focusTarget()
    ) {
        Column(Modifier.fillMaxSize()) {
            // Banners stack under the title bar in this order: offline, lock, return mode. Each
            // appears only when its flag holds, several can show at once, and each one takes
            // height from the middle row.
            TitleBar(state, vm, onSignOut = { confirmSignOut.value = true })
            if (state.offline) OfflineBanner(state)
            if (state.locked) LockBanner(state, vm)
            if (state.view == PosView.RETURNS && state.retTab == RetTab.SALE) ReturnModeBanner(vm)
            // weight(1f) gives the rail-and-screen row all the height left after the title bar,
            // the banners and the footer.
            Row(Modifier.fillMaxWidth().weight(1f)) {
                NavRail(state, vm)
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // The when has no else branch, so each PosView the app can be in needs its own
                    // branch here. Each screen gets the same state and view model; Sell and
                    // Returns also get their focus requesters.
                    when (state.view) {
                        PosView.SELL -> SellScreen(state, vm, searchFocus, discountFocus)
                        PosView.RETURNS -> ReturnsScreen(state, vm, retInvFocus)
                        PosView.KHATA -> KhataScreen(state, vm)
                        PosView.PURCHASE -> PurchaseScreen(state, vm)
                        PosView.STOCK -> StockScreen(state, vm)
                        PosView.ALERTS -> AlertsScreen(state, vm)
                        PosView.REPORTS -> ReportsScreen(state, vm)
                        PosView.SETTINGS -> SettingsScreen(state, vm)
                    }
                }
            }
            StatusFooter(state)
        }

        // ── overlays ───────────────────────────────────────────────────────
        when (state.overlay) {
            // state.overlay is one nullable value, so at most one of these overlays shows at a
            // time, and null draws nothing.
            null -> Unit
            Overlay.CASH_PAY -> CashPay(state, vm)
            Overlay.MFS_PAY -> MfsPay(state, vm)
            Overlay.DUE_PAY -> DuePay(state, vm)
            Overlay.SUCCESS_PANEL -> SuccessPanel(state, vm)
            Overlay.PIN_DIALOG -> PinDialog(state, vm)
            Overlay.REFUND_PANE -> RefundPane(state, vm)
            Overlay.RETURN_SUCCESS -> ReturnSuccess(state, vm)
            Overlay.PAY_WARN_DIALOG -> PayWarnDialog(state, vm)
        }

        // ── modals on top of everything ────────────────────────────────────
        if (state.subOverlay) SubscribeOverlay(state, vm)
        // Stock edit, strip ask and list request are separate nullable fields, so they can be open
        // together. They draw in this order, above the subscribe overlay and above any overlay
        // from the when.
        state.stockEdit?.let { StockEditOverlay(it, vm) }
        state.stripAsk?.let { StripAskOverlay(it, vm) }
        state.listReq?.let { ListRequestOverlay(it, vm) }
        // Both the local flag and authed must hold, so the dialog disappears as soon as logout
        // clears authed, whatever the flag says.
        if (confirmSignOut.value && state.authed) {
            SignOutDialog(state, vm, onDismiss = { confirmSignOut.value = false })
        }
        // Drawn under the sign-in gate before the sign-in picks its step, so a new step draws it anew.
        if (!state.onboarded) key(state.obStartStep) { Onboarding(vm, startStep = state.obStartStep) }
        // Drawn after onboarding, so while signed out the gate covers any onboarding step
        // underneath it.
        if (!state.authed) AuthGate(state, vm)
        // The device-limit dialog shows only while signed out.
        if (!state.authed) state.pcLimitNotice?.let { PcLimitDialog(it, vm) }
        // Coach marks need a signed-in, onboarded user, the coach flag and the Sell view.
        // Switching to another view hides them without clearing the flag.
        if (state.authed && state.onboarded && state.coach && state.view == PosView.SELL) CoachMarks(vm)

        // ── toasts (bottom-center) ──
        Column(
            Modifier.fillMaxSize().padding(bottom = 46.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Every toast in the list is drawn at once, in list order, in a bottom-anchored
            // column. The last toast sits lowest and earlier ones are pushed up. The 46 dp bottom
            // padding keeps them clear of the 34 dp footer.
            state.toasts.forEach { t ->
                val icon = if (t.warn) "alert" else "checkCircle"
                // The warn flag picks the icon, the background and the icon tint together, so a
                // warning toast differs in all three.
                val bg = if (t.warn) Color(0xFF3D2E02) else Rx.ink
                Row(
                    Modifier
                        .padding(top = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(bg, RoundedCornerShape(12.dp))
                        .padding(horizontal = 16.dp, vertical = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RxIcon(icon, 15.dp, if (t.warn) Rx.gold else Color(0xFF7FBFA5), 2f)
                    // maxLines = 1 cuts long messages down to a single line.
                    Txt(t.msg, color = Color(0xFFFAF7F0), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                }
            }
        }
    }
}

@Composable
private fun OfflineBanner(state: PosUiState) {
    // Centered strip shown while state.offline holds, with a light-on-dark message.
    Row(
        Modifier.fillMaxWidth().background(Rx.ink)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RxIcon("wifiOff", 15.dp, Color(0xFFF2ECDD), 2f)
        Txt(tr("অফলাইন — বিক্রি চলবে, নেট পেলে নিজে নিজে সিংক হবে",
               "Offline — keep selling, it syncs by itself when the internet is back"),
            color = Color(0xFFF2ECDD), size = 12.5.sp, weight = FontWeight.SemiBold)
        // The waiting-count chip appears only when pendingSync is above zero; zero hides it.
        if (state.pendingSync > 0) Box(
            Modifier.clip(CircleShape).background(Color.White.copy(0.18f))
                .padding(horizontal = 8.dp, vertical = 1.dp)
        ) { Txt(tr("${bn(state.pendingSync)}টি অপেক্ষায়", "${bn(state.pendingSync)} waiting"),
            color = Color(0xFFF2ECDD), size = 11.5.sp) }
    }
}

// Gold, clickable strip with a lock icon and the plan line; tapping it opens the subscribe overlay.
@Composable private fun LockBanner(state: PosUiState, vm: PosViewModel) {
    // clickable is placed before padding, so the padded area also opens the subscribe overlay. The
    // banner shows only when state.locked, and PlanPill hides itself while locked, so this strip
    // is then the only plan control.
    Row(Modifier.fillMaxWidth().background(Rx.gold).clickable { vm.openSubscribe() }
        .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically) {
        RxIcon("lock", 14.dp, Color(0xFF3D2E02), 2.2f)
        Txt(lockBannerLine(state.plan), color = Color(0xFF3D2E02), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }
}

// ══════════════════════════════════════════════════════════════════════════════
// Side rail
// ══════════════════════════════════════════════════════════════════════════════
// One entry per nav item; Khata and Alerts carry a count badge, and the sync
// status sits at the bottom of the rail.
@Composable
private fun NavRail(state: PosUiState, vm: PosViewModel) {
    // Fixed 72 dp rail; each entry is 62 dp wide and centered. The border is drawn with a
    // zero-radius shape around the whole rail.
    Column(
        Modifier
            .width(72.dp)
            .fillMaxHeight()
            .background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // For each item, on marks the current view. Returns gets its own gold highlight, while
        // every other selected entry uses green.
        NAV.forEach { n ->
            val on = state.view == n.view
            val isRet = n.view == PosView.RETURNS
            // Only Khata and Alerts carry counts. Every other item gets 0, and a count of zero or
            // less hides the badge.
            val badge = when (n.view) {
                PosView.KHATA -> state.khataDueCount
                PosView.ALERTS -> state.alertCount
                else -> 0
            }
            // Inactive entries use ink2. The selected Returns entry uses dark gold ink, and any
            // other selected entry uses green.
            val fg = if (!on) Rx.ink2 else if (isRet) Rx.goldInkDk else Rx.green
            Box {
                Column(
                    Modifier
                        .width(62.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            if (on) (if (isRet) Rx.goldLt else Rx.greenLt) else Color.Transparent
                        )
                        .clickable {
                            // Returns has its own entry flow instead of a plain view switch.
                            if (isRet) vm.enterReturns() else vm.view = n.view
                        }
                        .padding(top = 8.dp, bottom = 7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    RxIcon(n.icon, 22.dp, fg, if (on) 2f else 1.75f)
                    Txt(
                        n.label,
                        color = fg,
                        fontSize = 10.5.sp,
                        fontWeight = if (on) FontWeight.ExtraBold else FontWeight.SemiBold,
                        lineHeight = 12.6.sp,
                        maxLines = 1,
                    )
                }
                // The badge shows the full number with no cap. defaultMinSize keeps it at least a
                // 17 dp circle, and the 4 dp side padding lets a wide count such as 120 stretch it
                // into a pill. Alerts is red; Khata uses terra.
                if (badge > 0) {
                    Box(
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 3.dp, end = 7.dp)
                            .defaultMinSize(17.dp, 17.dp)
                            .clip(CircleShape)
                            .background(if (n.view == PosView.ALERTS) Rx.red else Rx.terra)
                            .padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // tnum asks the font for tabular digits. LineHeightStyle with Trim.Both
                        // and Center drops the extra line spacing so the digits sit in the middle
                        // of the circle.
                        Text(
                            badge.toString(),
                            color = Color.White,
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = posMoneyFamily,
                            lineHeight = 10.5.sp,
                            style = TextStyle(
                                fontFeatureSettings = "tnum",
                                lineHeightStyle = LineHeightStyle(
                                    LineHeightStyle.Alignment.Center,
                                    LineHeightStyle.Trim.Both,
                                ),
                            ),
                        )
                    }
                }
            }
        }
        // The weighted spacer pushes the sync indicator to the bottom of the rail whatever the
        // rail's height.
        Spacer(Modifier.weight(1f))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The dot is gold when offline and green otherwise. Pending records are not shown
            // here, only in the footer and the offline banner.
            Box(
                Modifier
                    .size(9.dp)
                    .clip(CircleShape)
                    .background(if (state.offline) Rx.gold else Rx.green)
            )
            Txt(
                if (state.offline) tr("অফলাইন", "Offline") else tr("সিংকড", "Synced"),
                color = Rx.ink3,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** 34 dp status footer: item summary, sync state, printer, drawer and app version. */
@Composable
private fun StatusFooter(state: PosUiState) {
    // Fixed-height footer row. Its border is drawn with a zero-radius shape.
    Row(
        Modifier.fillMaxWidth().height(34.dp).background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp)).padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight(1f), the key legend gets all the width left after the sync, printer, drawer
        // and version groups on the right.
        WholeItemsRow(14.dp, Modifier.weight(1f)) {
            StatusFooterLegend(state)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon(if (state.offline) "wifiOff" else "wifi", 14.dp, if (state.offline) Rx.gold else Rx.green, strokeWidth = 2f)
            Txt(
                when {
                    // Cases are tried in order. Offline with pending records comes first, e.g.
                    // offline with 3 pending shows "3 waiting to sync", while online with 3
                    // pending shows "Syncing 3…". Because a pending count is checked before
                    // lastSyncAt, a sync in progress hides the last sync time. Only when nothing
                    // is pending and no sync time exists does it say sync is starting.
                    state.offline && state.pendingSync > 0 -> tr("${bn(state.pendingSync)}টি সিংকের অপেক্ষায়", "${bn(state.pendingSync)} waiting to sync")
                    state.offline -> tr("অফলাইন", "Offline")
                    state.pendingSync > 0 -> tr("${bn(state.pendingSync)}টি সিংক হচ্ছে…", "Syncing ${bn(state.pendingSync)}…")
                    state.lastSyncAt != null -> tr("সিংকড · ${bnTime(state.lastSyncAt)}", "Synced · ${bnTime(state.lastSyncAt)}")
                    else -> tr("সিংক শুরু হচ্ছে…", "Sync starting…")
                },
                size = 11.5.sp, color = if (state.offline) Rx.goldInk else Rx.ink3,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            // There are three printer states. When printer is true, the name shows, or empty text
            // if the name is null. When printer is false but a name is set, it shows "not found",
            // the only state in gold ink. When no name is set, it shows "no printer set".
            RxIcon("print", 14.dp, if (state.printer) Rx.green else Rx.ink3, strokeWidth = 2f)
            Txt(
                if (state.printer) state.printerName.orEmpty()
                else if (state.printerName != null) tr("প্রিন্টার পাওয়া যাচ্ছে না", "Printer not found") else tr("প্রিন্টার সেট নেই", "No printer set"),
                size = 11.5.sp, color = if (state.printer) Rx.ink3 else if (state.printerName != null) Rx.goldInk else Rx.ink3, maxLines = 1,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon("drawer", 14.dp, if (state.drawer) Rx.green else Rx.ink3, strokeWidth = 2f)
            Txt(
                if (state.drawer) tr("ড্রয়ার", "Drawer") else tr("ড্রয়ার নেই", "No drawer"),
                size = 11.5.sp, color = Rx.ink3,
            )
        }
        // A new DeviceInfoDto with no arguments is built on each composition, so the footer shows
        // whatever default appVersion that class gives.
        KHint("v${DeviceInfoDto().appVersion}")
    }
}

@Composable
private fun ColumnScope.signOutDialogBody(onDismiss: () -> Unit, state: PosUiState, vm: PosViewModel) {
    // The header's close action is the same onDismiss as the "No, stay" button.
    OvHead("logout", tr("সাইন আউট করবেন?", "Sign out?"), onDismiss,
        tr("আবার ঢুকতে মোবাইলে OTP লাগবে", "You will need an OTP on the phone to sign in again"))
    Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The message is picked by pendingSync. Any unsent records give a dark-gold warning that
        // they stay on this computer and block other shops until the same shop signs in again.
        // Otherwise a neutral note says everything is on the server.
        Txt(if (state.pendingSync > 0)
                tr("এখনো ${bn(state.pendingSync)}টি হিসাব সার্ভারে যায়নি — এই কম্পিউটারে রাখা আছে, এই দোকানের নম্বরে আবার সাইন ইন করলে যাবে। তার আগে অন্য দোকান এখানে ঢুকতে পারবে না।",
                   "${bn(state.pendingSync)} records have not reached the server yet — they are kept on this computer and go up when you sign in again with this shop's number. Until then no other shop can sign in here.")
            else
                tr("সব হিসাব সার্ভারে জমা আছে। এই কম্পিউটারের হিসাবও থেকে যাবে — অন্য দোকানের নম্বরে ঢুকলে এগুলো মুছে সেই দোকানের হিসাব আসবে।",
                   "All records are on the server. This computer keeps its copy too — signing in with another shop's number removes it and brings that shop's records."),
            color = if (state.pendingSync > 0) Rx.goldInkDk else Rx.ink2, size = 13.sp, lineHeight = 20.sp)
        // Say plainly which open carts stay behind on sign-out, if any
        signOutCartsNote(state.carts)?.let {
            // Shown only when signOutCartsNote returns a non-null line for the open carts; a null
            // result adds nothing.
            Txt(it, color = Rx.goldInkDk, size = 13.sp, weight = FontWeight.SemiBold,
                lineHeight = 20.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Btn(BtnKind.SECONDARY, BtnSize.MD, modifier = Modifier.weight(1f),
                label = tr("না, থাকুন", "No, stay"), onClick = onDismiss)
            // onDismiss runs before logout, so the confirmation flag is already false. The dialog
            // will not reopen on its own after the next sign-in.
            Btn(BtnKind.PRIMARY, BtnSize.MD, modifier = Modifier.weight(1f),
                label = tr("সাইন আউট", "Sign out"),
                onClick = { onDismiss(); vm.logout() })
        }
    }
}

/** Asks before signing out, and says what stays on this computer. */
@Composable
fun SignOutDialog(state: PosUiState, vm: PosViewModel, onDismiss: () -> Unit) {
    // Closing the shell and pressing "No, stay" both only clear the flag. Only the primary button
    // signs out.
    OverlayShell(width = 440.dp, onClose = onDismiss) { signOutDialogBody(onDismiss, state, vm) }
}

/**
 * Personalized title bar — brand mark + shop + plan pill + sign out + window controls.
 */
@Composable
fun TitleBar(state: PosUiState, vm: PosViewModel, onSignOut: () -> Unit, actions: WindowActions = LocalWindowActions.current) {
    // Only start padding is set, so the window controls reach the bar's right edge.
    // The whole bar is the window's drag area; its buttons still take their clicks.
    LocalDraggableTitleBar.current {
        // Fixed 40 dp bar with a white fill and a zero-radius border. Its children are spaced 9 dp
        // apart and centered vertically.
        Row(
            Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(Color.White)
                .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
                .padding(start = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            Image(painterResource(Res.drawable.pharmabondhu_logo), null, Modifier.size(22.dp))
            // Bengali and Latin brand names share one baseline
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Txt("ফার্মাবন্ধু", Modifier.alignByBaseline(), size = 12.5.sp, weight = FontWeight.Bold)
                Txt("PharmaBondhu", Modifier.alignByBaseline(), Rx.ink3, 12.5.sp, FontWeight.Medium, posMoneyFamily)
            }
            // Shows the shop name from state after a dash, in lighter ink than the brand names.
            Txt("— ${state.shop.name}", color = Rx.ink3, size = 12.sp)
            // The weighted spacer pushes the plan pill, the sign-out control and the window
            // controls to the right edge.
            Spacer(Modifier.weight(1f))
            PlanPill(state, vm)
            // This control only calls onSignOut, which in the POS content opens the confirmation
            // dialog. It never logs out by itself.
            Row(
                Modifier
                    .clip(CircleShape)
                    .clickable { onSignOut() }
                    .padding(10.dp, 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RxIcon("logout", 14.dp, Rx.green, strokeWidth = 2f)
                Txt(tr("সাইন আউট", "Sign out"), color = Rx.green, size = 11.5.sp, weight = FontWeight.SemiBold)
            }
            // The actions default to LocalWindowActions.current, so a caller can pass its own set
            // instead.
            WinControls(actions.minimize, actions.toggleMaximize, actions.close)
        }
    }
}

@Composable
private fun StatusFooterLegend(state: PosUiState) {
    // Each (key, label) pair from legendFor becomes one LegendItem, in list order.
    legendFor(state).forEach { (k, label) -> LegendItem(k, label) }
}

@Composable
private fun PlanPill(state: PosUiState, vm: PosViewModel) {
    // No pill when there is no plan, or when locked, because the lock banner covers that case. A
    // null daysLeft counts as 0 days.
    val plan = state.plan ?: return
    if (state.locked) return
    val d = plan.daysLeft ?: 0
    // Offline grace is checked first, so a trial plan in grace shows the urgent grace label with
    // offlineDaysLeft, not the trial label. Next comes trial, then ENDING. For example, a trial
    // with daysLeft 5 gives "Trial — 5 days left", not urgent.
    val (label, urgent) = when {
        plan.phase == com.tn.rxindexpharmapos.domain.PlanPhase.OFFLINE_GRACE -> {
            val g = plan.offlineDaysLeft ?: 0
            tr("মেয়াদ শেষ — ইন্টারনেট দিন (আর ${bn(g)} দিন)", "Plan ended — go online (${g} day${plural(g)} left)") to true
        }
        plan.trial -> tr("ট্রায়াল — ${bn(d)} দিন বাকি", "Trial — ${bn(d)} day${plural(d)} left") to false
        plan.phase == com.tn.rxindexpharmapos.domain.PlanPhase.ENDING ->
            tr("মেয়াদ — ${bn(d)} দিন বাকি", "Plan — ${bn(d)} day${plural(d)} left") to false
        else -> return                             // any other phase → no pill
    }
    val fg = if (urgent) Rx.terraDk else Rx.goldInkDk
    Row(
        Modifier.clip(CircleShape).background(if (urgent) Rx.terraLt else Rx.goldLt)
            .clickable { if (plan.phase == com.tn.rxindexpharmapos.domain.PlanPhase.OK) vm.setView(PosView.SETTINGS) else vm.openSubscribe() }
            .padding(horizontal = 11.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Urgent grace shows the offline icon and trial shows a sparkle. An ENDING plan, the only
        // case left, shows a clock.
        RxIcon(if (urgent) "wifiOff" else if (plan.trial) "sparkle" else "clock", 12.dp, fg, strokeWidth = 2.4f)
        Txt(label, color = fg, size = 11.5.sp, weight = FontWeight.Bold)
    }
}

// Gold strip shown in return mode, with the return-mode labels and a "back to selling"
// action that exits the returns mode on the view model.
@Composable
private fun ReturnModeBanner(vm: PosViewModel) {
    // Fixed 36 dp gold strip. Its label text is dark ink, and the secondary line uses that ink at
    // 0.8 alpha.
    Row(
        Modifier.fillMaxWidth().height(36.dp).background(Rx.gold).padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        val ink = Color(0xFF3D2E02)
        RxIcon("ret", 17.dp, ink, 2.4f)
        Txt(tr("ফেরত মোড", "Return mode"), color = ink, size = 13.sp, weight = FontWeight.ExtraBold)
        Txt(
            tr("— এখানে বিক্রি হয় না, শুধু টাকা বা মাল ফেরত", "— no selling here, only money or goods coming back"),
            color = ink.copy(alpha = 0.8f), size = 13.sp, weight = FontWeight.SemiBold,
        )
        Spacer(Modifier.weight(1f))
        // Tapping the chip calls exitReturns. The Esc hint shows the key listed for the same
        // action in the Returns legend.
        Row(
            Modifier.clip(RoundedCornerShape(8.dp))
                .border(1.dp, ink.copy(alpha = 0.28f), RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.38f), RoundedCornerShape(8.dp))
                .clickable { vm.exitReturns() }
                .padding(start = 10.dp, end = 6.dp, top = 3.dp, bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Txt(tr("বিক্রিতে ফিরুন", "Back to selling"), color = ink, size = 12.5.sp, weight = FontWeight.Bold)
            KHint("Esc")
        }
    }
}
