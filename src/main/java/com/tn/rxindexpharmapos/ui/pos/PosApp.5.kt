package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily

// ══════════════════════════════════════════════════════════════════════════════
// Side rail
// ══════════════════════════════════════════════════════════════════════════════
// One entry per nav item; Khata and Alerts carry a count badge, and the sync
// status sits at the bottom of the rail.
@Composable
private fun NavRail(state: PosUiState, vm: PosViewModel) {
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
        getNAV().forEach { n ->
            val on = state.view == n.view
            val isRet = n.view == PosView.RETURNS
            // Only Khata and Alerts carry a count. The badge colour below also tells them apart,
            // red for Alerts and terra for Khata.
            val badge = when (n.view) {
                PosView.KHATA -> state.khataDueCount
                PosView.ALERTS -> state.alertCount
                else -> 0
            }
            // Inactive items use ink2. An active Returns item uses gold, and every other active
            // item uses green, matching its background tint.
            val fg = if (!on) Rx.ink2 else if (isRet) Rx.goldInkDk else Rx.green
            // The Box lets the badge overlay the item's top-end corner instead of taking layout
            // space.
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
                // Only a positive count shows a badge. Zero, negative, and every view other than
                // Khata and Alerts show nothing.
                if (badge > 0) {
                    // The 17dp minimum plus horizontal padding keeps a one-digit count a circle.
                    // Longer counts widen the box, and CircleShape then clips it to a pill.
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
                        // Tabular figures keep every digit the same width. Trimming and centring
                        // the line height stops font ascent and descent from pushing the number
                        // off-centre in the small badge.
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
        // The weighted spacer takes all leftover height, so the sync status always sits at the
        // bottom of the rail whatever the number of nav items.
        Spacer(Modifier.weight(1f))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The dot is gold while offline and green otherwise, matching the label below.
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
