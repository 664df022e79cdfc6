package com.tn.rxindexpharmapos.ui.pos

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.tn.rxindexpharmapos.domain.AppLang
import com.tn.rxindexpharmapos.domain.tr

/**
 * A getter rather than a stored list, so each read calls tr() again and the labels follow the
 * current language.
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
    // The legend is rebuilt from state on every composition, so it always matches the current view
    // and returns tab. Views without an entry get an empty list.
    PosView.SELL -> listOf(
        "Ctrl+F1" to tr("খুঁজুন", "Search"), "Enter" to tr("যোগ", "Add"), "F2" to tr("ইউনিট", "Unit"),
        "F3" to tr("পরের কার্ট", "Next cart"), "Ctrl+F4" to tr("ডিসকাউন্ট", "Discount"),
        "Ctrl+F5" to tr("ক্যাশ", "Cash"), "Ctrl+F6" to tr("বিকাশ/নগদ", "bKash/Nagad"),
        "Ctrl+F9" to tr("বাকি", "Due"), "Ctrl+F8" to tr("শেষ রসিদ", "Last receipt"),
        "F10" to tr("ফেরত", "Return"), "Ctrl+N" to tr("নতুন", "New"),
    )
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

@Composable
fun PosApp(vm: PosViewModel) {
    // Keying on the language throws away and rebuilds the whole content subtree when the language
    // changes. Every tr() call is re-run and any state remembered inside it starts fresh.
    key(AppLang.current) { PosAppContent(vm) }
}

@Composable
private fun PosAppContent(vm: PosViewModel) {
    val state by vm.state.collectAsState()

    // Sync Android system bars to the app's active theme so the function/navigation buttons
    // remain visible in both Light and Dark modes (light status/navigation bar in Light Mode,
    // dark bars with light icons in Dark Mode), driven by the saved theme setting (state.dark).
    val view = LocalView.current
    // In edit mode (IDE preview) there is no real Activity window to style, so the system-bar sync
    // is skipped.
    if (!view.isInEditMode) {
        // Null when the context is not an Activity, such as a wrapped context. The side effect
        // then returns without touching the bars.
        val activity = view.context as? Activity
        // SideEffect runs after every successful composition, so the bars follow each change of
        // state.dark.
        SideEffect {
            val window = activity?.window ?: return@SideEffect
            val insetsController = WindowCompat.getInsetsController(window, view)
            // "Light appearance" means dark icons. It is therefore enabled only when the app theme
            // is light.
            insetsController.isAppearanceLightStatusBars = !state.dark
            insetsController.isAppearanceLightNavigationBars = !state.dark
        }
    }

    val T = if (state.dark) DarkTokens else LightTokens
    CompositionLocalProvider(
        LocalBalooBd provides BalooBdFontFamily(),
        LocalHindSiliguri provides HindSiliguriFontFamily(),
        LocalTokens provides T,
    ) {
        @OptIn(ExperimentalMaterialApi::class)
        Box(
            Modifier
                .fillMaxSize()
                .background(T.from)
                // Every keystroke lands here first so the keyboard works without mouse focus.
                .onPreviewKeyEvent { e ->
                    if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // While a text-entry overlay is open or a customer or purchase row is being
                    // edited, every shortcut below is disabled so typed keys reach the field.
                    val text = state.toast
                    val textTarget = text is Overlay.Picker || text is Overlay.AddCustomer ||
                        text is Overlay.AddPurchase || text is Overlay.GuestName ||
                        text is Overlay.Note || text is Overlay.ReturnCond ||
                        text is Overlay.CustOrder ||
                        state.editingCustomerId != null || state.editingPurchaseId != null
                    if (textTarget) {
                        // Escape still closes the overlay, but the event is not consumed, so the
                        // field also receives it.
                        if (e.key == Key.Escape) vm.cancelOverlay()
                        // `false` lets the event travel on to the focused text field.
                        return@onPreviewKeyEvent false
                    }
                    val ctrl = e.isCtrlPressed
                    // The first matching branch wins, so branch order decides which action a key
                    // gets. Returning true consumes the key so focused children never see it.
                    // Returning false passes it on.
                    when {
                        // F1 without Ctrl is not handled here and passes through.
                        e.key == Key.F1 && ctrl -> vm.focusSearch().let { true } // Ctrl+F1 → search
                        // F2, F3, F4 and F10 ignore the Ctrl state, so Ctrl+F4 in the legend and
                        // plain F4 both open the discount overlay.
                        e.key == Key.F2 -> when (state.view) {
                            PosView.SELL -> vm.cycleUnitTarget().let { true }
                            PosView.RETURNS -> vm.openReturnCond().let { true }
                            else -> false
                        };
                        e.key == Key.F3 -> when (state.view) {
                            PosView.SELL -> vm.nextCart().let { true }
                            else -> false
                        };
                        e.key == Key.F4 -> when (state.view) {
                            PosView.SELL -> vm.openOverlay(Overlay.Discount(false)).let { true }
                            else -> false
                        };
                        // The Ctrl+F5 to Ctrl+F9 and Ctrl+N shortcuts are checked in every view,
                        // not only while selling.
                        e.key == Key.F5 && ctrl -> vm.settle(Pay.CASH).let { true }     // Ctrl+F5 cash
                        e.key == Key.F6 && ctrl -> vm.toggleSplit().let { true }        // Ctrl+F6 split
                        e.key == Key.F7 && ctrl -> vm.toggleGst().let { true }          // Ctrl+F7 VAT toggle
                        e.key == Key.F8 && ctrl -> vm.reprintLast().let { true }        // Ctrl+F8 last receipt
                        e.key == Key.F9 && ctrl -> vm.settle(Pay.DUE).let { true }      // Ctrl+F9 credit/due
                        e.key == Key.N && ctrl -> vm.newBill().let { true }             // Ctrl+N
                        // For SELL this branch matches F10 first and holds the bill.
                        e.key == Key.F10 -> when (state.view) {
                            PosView.SELL -> vm.holdBill().let { true }                  // F10
                            // On the returns screen, F10 and Ctrl+S both finalize the return.
                            PosView.RETURNS -> vm.finalizeRet().let { true }            // F10 = Ctrl+S
                            else -> false
                        };
                        // Ctrl+S acts only on the returns screen. Elsewhere it is passed on.
                        e.key == Key.S && ctrl -> if (state.view == PosView.RETURNS) vm.finalizeRet().let { true } else false; // Ctrl+S
                        e.key == Key.DirectionUp -> when (state.view) {
                            PosView.RETURNS -> vm.retMove(-1).let { true }
                            PosView.KHATA -> vm.khataPick(-1).let { true }
                            else -> false
                        };
                        e.key == Key.DirectionDown -> when (state.view) {
                            PosView.RETURNS -> vm.retMove(1).let { true }
                            PosView.KHATA -> vm.khataPick(1).let { true }
                            else -> false
                        };
                        // An open overlay takes priority. Only with no overlay does Escape step
                        // back inside returns.
                        e.key == Key.Escape -> when {
                            state.toast != null -> vm.cancelOverlay().let { true }
                            state.view == PosView.RETURNS -> vm.retBack().let { true }
                            else -> false
                        };
                        // Enter confirms an open overlay before any view-specific action, so the
                        // underlying view never sees it while a modal is up.
                        e.key == Key.Enter -> when {
                            state.toast != null -> vm.confirmOverlay().let { true }
                            state.view == PosView.RETURNS -> vm.retOpenOrSet().let { true }
                            state.view == PosView.KHATA -> vm.khataCollect().let { true }
                            else -> false
                        };
                        // Returns sale-list: 0–9, −, C
                        state.view == PosView.RETURNS && state.retTab == RetTab.SALE && state.retReceipt == null -> when {
                            // This branch sits after the F-key, arrow, Escape and Enter branches,
                            // so those keys keep their meaning on the returns sale list. Digits,
                            // minus and C are captured only when no receipt is open.
                            keyDigit(e.key) != null -> vm.retDigit(keyDigit(e.key)!!).let { true }
                            e.key == Key.Minus || e.key == Key.NumPadSubtract -> vm.retSign().let { true }
                            e.key == Key.C -> vm.retClear().let { true }
                            else -> false
                        };
                        // F10 manual fallback for SELL checkout.
                        e.key == Key.F10 -> when (state.view) {
                            PosView.SELL -> vm.checkout().let { true }
                            else -> false
                        };
                        else -> false
                    }
                },
        ) {
            Row(Modifier.fillMaxSize()) {
                Sidebar(state, onSel = vm::go, dark = state.dark)

                Column(
                    Modifier.weight(1f).fillMaxHeight().background(T.page),
                ) {
                    // Views are cross-faded over 160 ms when state.view changes. Views without an
                    // entry fall back to the sell screen.
                    Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 22.dp, vertical = 20.dp)) {
                        Crossfade(
                            targetState = state.view,
                            animationSpec = tween(160, easing = androidx.compose.animation.core.EaseInOut),
                            modifier = Modifier.fillMaxSize(),
                            label = "viewFade",
                        ) { v ->
                            when (v) {
                                PosView.SELL -> SellView(state, vm, dark = state.dark)
                                PosView.RETURNS -> ReturnView(state, vm)
                                PosView.KHATA -> KhataView(state, vm)
                                PosView.PURCHASE -> PurchaseView(state, vm)
                                PosView.STOCK -> StockView(state, vm, dark = state.dark)
                                PosView.LAYAWAY -> LayawayView(state, vm, dark = state.dark)
                                PosView.ALERTS -> Alerts(state, vm)
                                PosView.CUSTOMERS -> Customers(state, vm)
                                PosView.SUPPLIERS -> Suppliers(state, vm)
                                PosView.REPORTS -> Reports(vm, dark = state.dark)
                                PosView.SETTINGS -> Settings(state, vm, dark = state.dark)
                                else -> SellView(state, vm, dark = state.dark)
                            }
                        }
                    }
                    // The footer hotkey legend is taken from legendFor, so it is empty on views
                    // with no entries there.
                    Hotkeys(pairs = legendFor(state), dark = state.dark)

                    // Hotkey overlay — full-page reference.
                    if (state.hotkeysOverlay) HotkeyOverlay(vm = vm, dark = state.dark)

                    // Banner shown while connectivity is enabled in Settings.
                    AnimatedVisibility(
                        visible = state.connectivityEnabled,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        enter = fadeIn(tween(300)) + slideInVertically(tween(300)) { it / 2 },
                        exit = fadeOut(tween(200)),
                    ) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            color = Color(0xFF4A1A8A),
                            shadowElevation = 4.dp,
                        ) {
                            // The banner is visible only while state.connectivityEnabled is true.
                            // It fades and slides in over 300 ms and fades out over 200 ms.
                            Text(
                                "⚡ Connectivity active — RxIndex cloud sync enabled",
                                style = Type.mono.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold),
                                color = Color.White,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                                    .align(Alignment.CenterHorizontally),
                            )
                        }
                    }

                    // Top-center toast + accessibility live region
                    TopToast(state, modifier = Modifier.align(Alignment.TopCenter).padding(top = 22.dp).semantics { liveRegion = LiveRegionMode.Polite })
                    // Centered, blurred modal
                    if (state.toast != null) Modal(state = state, vm = vm)
                    // Command palette
                    if (state.paletteOpen) CommandPalette(vm = vm, dark = state.dark)
                    // Bottom-center undo bar
                    UndoBar(state, onUndo = vm::undo, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 30.dp))
                }
            }
        }
    }
}
