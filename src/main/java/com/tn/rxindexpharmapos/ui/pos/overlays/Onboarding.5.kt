package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * Emits its four children straight into the caller's layout, so their order and spacing come from
 * whatever container calls it.
 */
@Composable private fun SyncFailedPane(vm: PosViewModel) {
    // Alert icon medallion, heading, explanation and recovery actions.
    Box(Modifier.size(58.dp).clip(CircleShape).background(Rx.goldLt), contentAlignment = Alignment.Center) {
        RxIcon("alert", 28.dp, Rx.goldInkDk, strokeWidth = 2f)
    }
    // Centring here applies only to the heading and body text; how the medallion and actions line
    // up depends on the caller.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(tr("ডাটাবেস নামানো যায়নি", "The database could not be downloaded"), fontSize = 21.sp, fontWeight = FontWeight.Bold)
        Txt(
            tr("ইন্টারনেট সংযোগ দেখে আবার চেষ্টা করুন। ডাটাবেস না নামা পর্যন্ত ওষুধ খোঁজা যাবে না।",
                "Check the internet connection and try again. Medicines cannot be searched until the database is downloaded."),
            color = Rx.ink2, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 21.sp,
            modifier = Modifier.padding(top = 5.dp),
        )
    }
    // Both click handlers are remembered per vm, so each lambda stays the same across
    // recompositions and is rebuilt only when the view model changes. The skip link below shows no
    // ripple. Its clip comes before clickable and its padding after, so the tappable area is the
    // rounded text plus 4dp on every side.
    Btn(
        BtnKind.PRIMARY, BtnSize.LG,
        onClick = remember(vm) { { vm.startInitialSync() } },
        label = tr("আবার চেষ্টা করুন", "Try again"),
    )
    // Secondary action: skip the download and finish onboarding.
    Txt(
        tr("এখন বাদ দিন (পরে সেটিংস থেকে নামাবে)", "Skip for now (it downloads later from Settings)"),
        color = Rx.ink3, fontSize = 12.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = remember(vm) { { vm.finishOnboarding() } })
            .padding(4.dp),
    )
}
