package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.signOutCartsNote
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.overlays.OvHead
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.RxPrintTheme
import com.tn.rxindexpharmapos.ui.theme.RxTheme
import com.tn.rxindexpharmapos.ui.theme.RxThemeState

@Composable
fun PosApp(vm: PosViewModel) {
    // Both flows are collected only while the lifecycle is at least STARTED, so the UI stops
    // reading them in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    RxTheme(RxThemeState()) {
        // tr() and bn() read the domain-wide BnUi, so it is synced from settings here before any
        // screen composes. The guard skips the write when nothing changed.
        if (settings.bnUi != com.tn.rxindexpharmapos.domain.BnUi) com.tn.rxindexpharmapos.domain.BnUi = settings.bnUi
        with(vm) {
        // The print settings wrap every screen, so any screen or overlay can read the same paper,
        // mode and colour.
        RxPrintTheme(settings.printPaper, settings.printMode, settings.printColor) {
        Box(Modifier.fillMaxSize().background(Rx.canvas)) {
            when (state.screen) {
                Screen.Login -> LoginScreen(state, vm)
                Screen.Wizard -> WizardScreen(state, vm)
                Screen.Generating -> GeneratingScreen()
                Screen.Authorize -> AuthorizeScreen(state, vm)
                Screen.Shell -> ShellScreen(state, settings, vm)
            }
            // Toast bottom center on every screen, also while a modal is up
            if (state.toast != null) ToastView(state.toast!!, Modifier.align(Alignment.BottomCenter))
            if (state.overlay != null) OverlayHost(state, settings, vm)
        }
        }
        }
    }
}

@Composable
private fun ColumnScope.signOutDialogBody(onDismiss: () -> Unit, state: PosUiState, vm: PosViewModel) {
    OvHead("logout", tr("সাইন আউট করবেন?", "Sign out?"), onDismiss,
        tr("আবার ঢুকতে মোবাইলে OTP লাগবে", "You will need an OTP on the phone to sign in again"))
    Column(Modifier.padding(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The message depends on whether unsynced records remain. With any pending, it warns in
        // gold that no other shop can sign in until they are uploaded.
        Txt(if (state.pendingSync > 0)
                tr("এখনো ${bn(state.pendingSync)}টি হিসাব সার্ভারে যায়নি — এই কম্পিউটারে রাখা আছে, এই দোকানের নম্বরে আবার সাইন ইন করলে যাবে। তার আগে অন্য দোকান এখানে ঢুকতে পারবে না।",
                   "${bn(state.pendingSync)} records have not reached the server yet — they are kept on this computer and go up when you sign in again with this shop's number. Until then no other shop can sign in here.")
            else
                tr("সব হিসাব সার্ভারে জমা আছে। এই কম্পিউটারের হিসাবও থেকে যাবে — অন্য দোকানের নম্বরে ঢুকলে এগুলো মুছে সেই দোকানের হিসাব আসবে।",
                   "All records are on the server. This computer keeps its copy too — signing in with another shop's number removes it and brings that shop's records."),
            color = if (state.pendingSync > 0) Rx.goldInkDk else Rx.ink2, size = 13.sp, lineHeight = 20.sp)
        // Say plainly which open carts stay behind on sign-out, if any
        signOutCartsNote(state.carts)?.let {
            // signOutCartsNote returns null when no carts stay behind, and then no line is drawn.
            Txt(it, color = Rx.goldInkDk, size = 13.sp, weight = FontWeight.SemiBold,
                lineHeight = 20.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Btn(BtnKind.SECONDARY, BtnSize.MD, modifier = Modifier.weight(1f),
                label = tr("না, থাকুন", "No, stay"), onClick = onDismiss)
            // This closes the dialog first and then signs out. The secondary button only closes
            // it.
            Btn(BtnKind.PRIMARY, BtnSize.MD, modifier = Modifier.weight(1f),
                label = tr("সাইন আউট", "Sign out"),
                onClick = { onDismiss(); vm.logout() })
        }
    }
}
