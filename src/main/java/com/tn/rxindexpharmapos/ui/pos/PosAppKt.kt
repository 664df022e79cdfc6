package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

@Composable
private fun PlanPill(state: PosUiState, vm: PosViewModel) {
    val plan = state.plan ?: return
    if (state.locked) return
    // A missing day count is shown as 0 rather than hiding the pill.
    val d = plan.daysLeft ?: 0
    // Branch order matters: offline grace wins over trial, and trial wins over ENDING, so a trial
    // in its ending phase shows the trial wording.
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
    val fg = if (urgent) Rx.TerraDk else Rx.GoldInkDk
    // Only an OK-phase plan, reachable here just through the trial branch, opens settings on tap;
    // grace, ending and trials in other phases open the subscribe flow.
    Row(
        Modifier.clip(CircleShape).background(if (urgent) Rx.TerraLt else Rx.GoldLt)
            .clickable { if (plan.phase == com.tn.rxindexpharmapos.domain.PlanPhase.OK) vm.setView(PosView.SETTINGS) else vm.openSubscribe() }
            .padding(horizontal = 11.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Urgent is true only for offline grace, so the wifi-off icon marks that phase.
        RxIcon(if (urgent) "wifiOff" else if (plan.trial) "sparkle" else "clock", 12.dp, fg, stroke = 2.4f)
        Txt(label, color = fg, size = 11.5.sp, weight = FontWeight.Bold)
    }
}
