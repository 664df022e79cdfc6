package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.ui.LocalGlobalKeyHandler
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.overlays.AuthGate
import com.tn.rxindexpharmapos.ui.pos.overlays.CoachMarks
import com.tn.rxindexpharmapos.ui.pos.overlays.ListRequestOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.Onboarding
import com.tn.rxindexpharmapos.ui.pos.overlays.CashPay
import com.tn.rxindexpharmapos.ui.pos.overlays.MfsPay
import com.tn.rxindexpharmapos.ui.pos.overlays.DuePay
import com.tn.rxindexpharmapos.ui.pos.overlays.PayWarnDialog
import com.tn.rxindexpharmapos.ui.pos.overlays.PcLimitDialog
import com.tn.rxindexpharmapos.ui.pos.overlays.PinDialog
import com.tn.rxindexpharmapos.ui.pos.overlays.RefundPane
import com.tn.rxindexpharmapos.ui.pos.overlays.ReturnSuccess
import com.tn.rxindexpharmapos.ui.pos.overlays.StockEditOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.StripAskOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.SubscribeOverlay
import com.tn.rxindexpharmapos.ui.pos.overlays.SuccessPanel
import com.tn.rxindexpharmapos.ui.pos.screens.KhataScreen
import com.tn.rxindexpharmapos.ui.pos.screens.PurchaseScreen
import com.tn.rxindexpharmapos.ui.pos.screens.ReportsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.ReturnsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.SellScreen
import com.tn.rxindexpharmapos.ui.pos.screens.SettingsScreen
import com.tn.rxindexpharmapos.ui.pos.screens.StockScreen
import com.tn.rxindexpharmapos.ui.pos.screens.AlertsScreen
import com.tn.rxindexpharmapos.ui.theme.Rx

// Main POS composable: sets up focus, global keys and side effects, then lays
// out the title bar, banners, screens, overlays and toasts.
@Composable
private fun PosAppContent(vm: PosViewModel) {
    val state by vm.state.collectAsState()
    // Until booting finishes, render only the background.
    if (state.booting) {
        // Nothing below runs while booting, so the focus requesters and the sign-out flag are
        // created only once booting ends.
        Box(Modifier.fillMaxSize().background(Rx.bg))
        return
    }
    val confirmSignOut = remember { mutableStateOf(false) }
    val searchFocus = remember { FocusRequester() }
    val discountFocus = remember { FocusRequester() }
    val retInvFocus = remember { FocusRequester() }

    // Root focus: park keyboard focus on the root container.
    val rootFocus = remember { FocusRequester() }
    // Keyed on Unit, so this runs once each time the content enters composition. The request can
    // throw if the requester is not attached yet. Swallowing it keeps startup going with no
    // initial focus.
    LaunchedEffect(Unit) {
        try {
            rootFocus.requestFocus()
        } catch (_: Throwable) {
            // A failed focus request is ignored.
        }
    }

    // Show the plan notice once it is due and the app is idle.
    val noticeNow = state.planNoticeDue && state.idle
    // Keyed on the combined flag, so the notice fires each time it turns true, not on every
    // recomposition while it stays true.
    LaunchedEffect(noticeNow) {
        if (noticeNow) vm.showPlanNotice()
    }

    // Publish the VM, state and focus targets to the global keyboard handler.
    val globalKeys = LocalGlobalKeyHandler.current
    // Runs after every successful composition, so the global key handler always holds the latest
    // state rather than a stale snapshot.
    androidx.compose.runtime.SideEffect {
        globalKeys.value = PosAppGlobalKeys(
            vm = vm,
            state = state,
            searchFocus = searchFocus,
            discountFocus = discountFocus
        )
    }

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
            TitleBar(state, vm, onSignOut = { confirmSignOut.value = true })
            if (state.offline) OfflineBanner(state)
            if (state.locked) LockBanner(state, vm)
            // This banner appears only on the Returns view's sale tab.
            if (state.view == PosView.RETURNS && state.retTab == RetTab.SALE) ReturnModeBanner(vm)
            // weight(1f) gives this row whatever height is left after the bars above and the
            // footer below.
            Row(Modifier.fillMaxWidth().weight(1f)) {
                NavRail(state, vm)
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // Each PosView needs a branch here, or that view renders an empty pane.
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
        state.stockEdit?.let { StockEditOverlay(it, vm) }
        state.stripAsk?.let { StripAskOverlay(it, vm) }
        state.listReq?.let { ListRequestOverlay(it, vm) }
        // The dialog is shown only while signed in, even if the flag is still set.
        if (confirmSignOut.value && state.authed) {
            SignOutDialog(state, vm, onDismiss = { confirmSignOut.value = false })
        }
        if (!state.onboarded) Onboarding(vm, obStartStep = state.obStartStep)
        // Placed after Onboarding, so the sign-in gate covers it whenever both are up.
        if (!state.authed) AuthGate(state, vm)
        // The device-limit dialog shows only while signed out.
        if (!state.authed) state.pcLimitNotice?.let { PcLimitDialog(it, vm) }
        if (state.authed && state.onboarded && state.coach && state.view == PosView.SELL) CoachMarks(vm)

        // ── toasts (bottom-center) ──
        Column(
            Modifier.fillMaxSize().padding(bottom = 46.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Toasts stack upward from the bottom, with the last list entry closest to the bottom
            // edge.
            state.toasts.forEach { t ->
                val icon = if (t.warn) "alert" else "checkCircle"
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
                    // Clipped to one line so a long message cannot grow the toast vertically.
                    Txt(t.msg, color = Color(0xFFFAF7F0), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                }
            }
        }
    }
}
