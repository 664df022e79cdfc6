package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.resources.pharmabondhu_logo
import com.tn.rxindexpharmapos.ui.WindowActions
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.WinControls
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily
import org.jetbrains.compose.resources.painterResource

@Composable
private fun PlanPill(state: PosUiState, vm: PosViewModel) {
    // At or below 3 days left, including zero, the pill is orange; 4 to 7 is blue; anything longer
    // is green.
    val remaining = daysRemaining(state.shop.planExpiry)
    val (bg, bar, color) = when {
        remaining <= 3 -> Triple(RxTint.orange, Rx.orange, Rx.orange)
        remaining <= 7 -> Triple(RxTint.blue, Rx.blue, Rx.blue)
        else -> Triple(RxTint.green, Rx.green, Rx.green)
    }
    // Null means no dialog is shown. Dismissing resets it to null, and each pill button sets it
    // again, so the same dialog can reopen.
    var action by remember { mutableStateOf<PlanAction?>(null) }
    // Both actions go through the admin gate. Confirming activates "PRO" for Upgrade and "BASIC"
    // for Extend, each for 365 days.
    action?.let { a ->
        AdminGateDialog(
            title = when (a) {
                PlanAction.Upgrade -> "আপগ্রেড · Upgrade"
                PlanAction.Extend -> "এক্সটেন্ড · Extend"
            },
            onConfirm = { vm.activatePlan(if (a == PlanAction.Upgrade) "PRO" else "BASIC", 365) },
            onDismiss = { action = null },
        )
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The 18dp badge plus 3dp top and bottom padding gives 24dp, exactly the pill height, so
        // the badge sits flush inside the rounded edge.
        Row(
            Modifier
                .clip(CircleShape)
                .background(bg)
                .height(24.dp)
                .padding(start = 3.dp, end = 10.dp, top = 3.dp, bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Box(Modifier.size(18.dp).clip(CircleShape).background(bar), contentAlignment = Alignment.Center) {
                RxIcon("lock", 9.dp, Color.White, strokeWidth = 3f)
            }
            Txt(tr("$remaining দিন বাকি", "$remaining days left"), null, color, 11.sp, FontWeight.Bold)
        }
        // On the PRO plan, "Upgrade" becomes a disabled "PRO ✓"; "Extend" is always available.
        PillAction(
            label = if (state.shop.plan == Plan.Pro) tr("PRO ✓", "PRO ✓") else tr("আপগ্রেড", "Upgrade"),
            bg = Rx.bg,
            fg = Rx.ink2,
            enabled = state.shop.plan != Plan.Pro,
            onClick = { action = PlanAction.Upgrade },
        )
        PillAction(
            label = tr("এক্সটেন্ড", "Extend"),
            bg = Rx.ink,
            fg = Color.White,
            enabled = true,
            onClick = { action = PlanAction.Extend },
        )
    }
}

/**
 * Personalized title bar — brand mark + shop + plan pill + sign out + window controls.
 */
@Composable
fun TitleBar(state: PosUiState, vm: PosViewModel, onSignOut: () -> Unit, actions: WindowActions) {
    // Only start padding is set, so the window controls reach the bar's right edge.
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
        // The logo is decorative, so it has no content description.
        Image(painterResource(Res.drawable.pharmabondhu_logo), null, Modifier.size(22.dp))
        // Bengali and Latin brand names share one baseline
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Txt("ফার্মাবন্ধু", Modifier.alignByBaseline(), size = 12.5.sp, weight = FontWeight.Bold)
            Txt("PharmaBondhu", Modifier.alignByBaseline(), Rx.ink3, 12.5.sp, FontWeight.Medium, posMoneyFamily)
        }
        Txt("— ${state.shop.name}", color = Rx.ink3, size = 12.sp)
        // The weighted spacer takes all free width, pushing the plan pill, sign-out and window
        // controls to the right edge.
        Spacer(Modifier.weight(1f))
        PlanPill(state, vm)
        // The clip comes before clickable so the press ripple stays inside the rounded shape.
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
        WinControls(actions.minimize, actions.toggleMaximize, actions.close)
    }
}
