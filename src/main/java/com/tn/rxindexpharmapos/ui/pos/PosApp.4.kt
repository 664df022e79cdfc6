package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.overlays.lockBannerLine
import com.tn.rxindexpharmapos.ui.theme.Rx

// Gold, clickable strip with a lock icon and the plan line; tapping it opens the subscribe overlay.
@Composable private fun LockBanner(state: PosUiState, vm: PosViewModel) {
    // clickable comes before padding, so taps anywhere in the strip, including the padded margin,
    // open the subscribe overlay.
    Row(Modifier.fillMaxWidth().background(Rx.gold).clickable { vm.openSubscribe() }
        .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically) {
        // Icon and text use the same dark tint so both read as one unit against the gold
        // background.
        RxIcon("lock", 14.dp, Color(0xFF3D2E02), 2.2f)
        // The wording follows state.plan.
        Txt(lockBannerLine(state.plan), color = Color(0xFF3D2E02), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }
}
