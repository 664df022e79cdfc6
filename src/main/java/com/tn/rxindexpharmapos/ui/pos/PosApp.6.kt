package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.data.dto.DeviceInfoDto
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnTime
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.WholeItemsRow
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

/** 34 dp status footer: item summary, sync state, printer, drawer and app version. */
@Composable
private fun StatusFooter(state: PosUiState) {
    Row(
        Modifier.fillMaxWidth().height(34.dp).background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp)).padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the item summary all leftover width, so the status groups to its right
        // keep their natural size.
        WholeItemsRow(14.dp, Modifier.weight(1f)) {
            statusFooterRow0(state)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon(if (state.offline) "wifiOff" else "wifi", 14.dp, if (state.offline) Rx.gold else Rx.green, sw = 2f)
            Txt(
                when {
                    // Branch order matters: offline is tested before pendingSync, so queued
                    // changes read as waiting rather than syncing, and the last sync time shows
                    // only when online with nothing pending.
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
            RxIcon("print", 14.dp, if (state.printer) Rx.green else Rx.ink3, sw = 2f)
            // A connected printer shows its name, or blank if the name is null. A saved but
            // unreachable printer gets the gold "not found" warning, while having no printer set
            // stays grey.
            Txt(
                if (state.printer) state.printerName.orEmpty()
                else if (state.printerName != null) tr("প্রিন্টার পাওয়া যাচ্ছে না", "Printer not found") else tr("প্রিন্টার সেট নেই", "No printer set"),
                size = 11.5.sp, color = if (state.printer) Rx.ink3 else if (state.printerName != null) Rx.goldInk else Rx.ink3, maxLines = 1,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            RxIcon("drawer", 14.dp, if (state.drawer) Rx.green else Rx.ink3, sw = 2f)
            // Only the drawer icon changes colour with state; the label stays ink3 either way.
            Txt(
                if (state.drawer) tr("ড্রয়ার", "Drawer") else tr("ড্রয়ার নেই", "No drawer"),
                size = 11.5.sp, color = Rx.ink3,
            )
        }
        // The version comes from a default-constructed DeviceInfoDto on each recomposition.
        KHint("v${DeviceInfoDto().appVersion}")
    }
}
