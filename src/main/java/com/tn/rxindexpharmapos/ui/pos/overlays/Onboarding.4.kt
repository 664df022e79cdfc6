package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.grouped
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

// Progress pane shown while the medicine database is being set up or downloaded.
@Composable
private fun SyncRunningPane(p: DrugDbSync.Progress) {
    // Every phase other than IMPORTING is shown as a download.
    val importing = p.phase == DrugDbSync.Phase.IMPORTING
    // Share of the current phase that is done; 0 while the total is not known yet.
    val fraction: Float = when {
        // Clamped so counts past the total keep the bar full, e.g. 120 of 100 rows gives 1.
        importing && p.totalRows > 0 -> (p.importedRows.toFloat() / p.totalRows.toFloat()).coerceIn(0f, 1f)
        // The total byte size may be null when unknown; the left check needs it non-null and above
        // 0, so the !! does not throw.
        !importing && (p.totalBytes ?: 0) > 0 ->
            (p.downloadedBytes.toFloat() / p.totalBytes!!.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }
    // Animate the fill so the bar glides instead of jumping between updates.
    val animFill = animateFloatAsState(fraction)
    // Whole mebibytes, rounded down: 5,242,879 bytes shows 4 MB, and anything under 1,048,576
    // bytes shows 0.
    val mb = p.downloadedBytes / 1_048_576
    val mbTotal = (p.totalBytes ?: 0) / 1_048_576

    Box(Modifier.size(58.dp).clip(CircleShape).background(Rx.greenLt), Alignment.Center) {
        RxIcon("sync", 28.dp, tint = Rx.green, strokeWidth = 2f)
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(
            if (importing) tr("ওষুধ ডাটাবেস বসছে…", "Setting up the medicine database…")
            else tr("ওষুধ ডাটাবেস নামছে…", "Downloading the medicine database…"),
            size = 21.sp, weight = FontWeight.Bold,
        )
        Txt(
            tr(
                "এই একবারই ইন্টারনেট লাগবে। এরপর নেট ছাড়াই বিক্রি চলবে — নেট পেলে হিসাব নিজে নিজে সিংক হবে।",
                "The internet is needed only this once. After that you sell without it — records sync by themselves when it is back.",
            ),
            Modifier.padding(top = 5.dp),
            color = Rx.ink2, size = 13.sp, lineHeight = 21.sp, align = TextAlign.Center,
        )
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        Box(
            Modifier.fillMaxWidth().height(10.dp).clip(CircleShape).background(Rx.paper2),
        ) {
            // Fills that share of the track's width; 0 leaves the track empty.
            Box(
                Modifier.fillMaxWidth(animFill.value).height(10.dp).clip(CircleShape)
                    .background(Rx.green),
            )
        }
        // Order matters: a known total wins over a bare count, and during download 0 MB falls
        // through to "Connecting…" until the first full MB arrives.
        val detail = when {
            importing && p.totalRows > 0 -> bn(grouped(p.importedRows) + " / " + grouped(p.totalRows))
            importing -> bn(grouped(p.importedRows))
            mbTotal > 0 -> bn("$mb MB / $mbTotal MB")
            mb > 0 -> bn("$mb MB")
            else -> tr("সংযোগ হচ্ছে…", "Connecting…")
        }
        Txt(detail, Modifier.padding(top = 7.dp).fillMaxWidth(), color = Rx.ink3, size = 12.sp, align = TextAlign.Center)
    }
}
