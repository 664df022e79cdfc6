package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

@Composable
private fun OfflineBanner(state: PosUiState) {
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
        // The badge appears only for a positive count, so zero or a negative value hides it.
        if (state.pendingSync > 0) Box(
            Modifier.clip(CircleShape).background(Color.White.copy(0.18f))
                .padding(horizontal = 8.dp, vertical = 1.dp)
        ) { Txt(tr("${bn(state.pendingSync)}টি অপেক্ষায়", "${bn(state.pendingSync)} waiting"),
            color = Color(0xFFF2ECDD), size = 11.5.sp) }
    }
}

@Composable
private fun SegSwitch(lang: Lang, onPick: (Lang) -> Unit) {
    Row(
        Modifier.clip(RoundedCornerShape(999.dp)).border(1.dp, Rx.line, RoundedCornerShape(999.dp))
            .background(Rx.card).padding(3.dp),
    ) {
        // Tapping the option that is already active still calls onPick.
        SegOpt("EN", lang == Lang.EN) { onPick(Lang.EN) }
        SegOpt("বাং", lang == Lang.BN) { onPick(Lang.BN) }
    }
}

@Composable
private fun SegOpt(label: String, active: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.clip(RoundedCornerShape(999.dp))
            .background(if (active) Rx.ink else Color.Transparent)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Txt(label, color = if (active) Color.White else Rx.muted,
            size = 12.5.sp, weight = FontWeight.Bold)
    }
}

@Composable
private fun SyncChip(conn: Connectivity, pending: Int, sync: Sync?) {
    // The chip counts as tappable only when not offline, something is pending and no sync is
    // running.
    val canSync = conn != Connectivity.OFFLINE && pending > 0 && sync !is Sync.Syncing
    // An error outranks everything else, so the chip stays red even once pending drops to zero.
    val palette = when {
        sync is Sync.Err -> Triple(Red, Red, Red)
        sync is Sync.Ok || pending == 0 -> Triple(Green, Green, Green)
        else -> Triple(Amber, Amber, Amber)
    }
    Row(
        Modifier
            .then(if (canSync) Modifier.clickable { } else Modifier)
            .clip(RoundedCornerShape(999.dp))
            .background(palette.third.copy(0.10f))
            .border(1.dp, palette.first.copy(0.22f), RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(9.dp).clip(CircleShape)
                .background(if (sync is Sync.Syncing) Rx.muted else palette.first)
        )
        // Order matters: syncing wins, then zero pending, then offline. An error with nothing
        // pending therefore reads as saved but stays red.
        val label = when {
            sync is Sync.Syncing -> tr("সিংক…", "Syncing…")
            pending == 0 -> tr("সবকিছু সুরক্ষিত", "All saved")
            conn == Connectivity.OFFLINE -> tr("${bn(pending)}টি অপেক্ষায়", "${bn(pending)} waiting")
            // Here the count comes from the error itself, not from pending.
            sync is Sync.Err -> tr("${bn(sync.count)}টি আটকে আছে", "${bn(sync.count)} stuck")
            else -> tr("${bn(pending)}টি অপেক্ষায় · সিংক করুন", "${bn(pending)} pending · sync")
        }
        Txt(label, color = palette.second, size = 11.5.sp, weight = FontWeight.SemiBold)
    }
}
