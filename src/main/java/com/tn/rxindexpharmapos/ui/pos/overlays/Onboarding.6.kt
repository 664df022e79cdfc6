package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.grouped
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * Completion panel shown after the medicine database sync: a check badge, the ready message,
 * the description, an optional subscription notice and the start-selling button.
 */
@Composable
private fun SyncDonePane(vm: PosViewModel, p: DrugDbSync.Progress) {
    Box(
        Modifier.size(62.dp).clip(CircleShape).background(Rx.green),
        contentAlignment = Alignment.Center,
    ) { RxIcon("check", 32.dp, Color.White, 2.6f) }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(
            if (p.importedRows > 0) {
                // The count is grouped first and then passed through bn, so the separators are in
                // place before the digits are shown in the chosen language.
                val n = bn(p.importedRows.grouped())
                tr("$n ওষুধ রেডি", "$n medicines ready")
            } else {
                tr("ওষুধ ডাটাবেস রেডি", "Medicine database ready")
            },
            weight = FontWeight.Bold, size = 23.sp,
        )
        Txt(
            tr(
                "দাম (MRP) সহ, ফার্মাবন্ধুর ওষুধ ডাটাবেস থেকে। কিছু টাইপ করা লাগবে না — খুঁজলেই পাবেন, অফলাইনেও।",
                "With prices (MRP), from PharmaBondhu's medicine database. Nothing to type — search and it is there, offline too.",
            ),
            modifier = Modifier.padding(top = 5.dp), color = Rx.ink2, size = 13.5.sp, align = TextAlign.Center, lh = 21.sp,
        )
    }

    // Collecting the state here recomposes the pane when the subscription or the trial days
    // change.
    val st = vm.state.collectAsState().value
    // The when is an expression with no else branch, so a new SubStatus value will not compile
    // until it gets a notice line here.
    val line = when (st.subscription?.status) {
        // If trialDaysLeft is null, the trial notice is shown without a day count. plural() only
        // adds the English "s", since the Bengali text has no plural form.
        SubStatus.TRIAL -> st.trialDaysLeft?.let {
            tr("ফ্রি ট্রায়াল চলছে — আরও ${bn(it)} দিন, কার্ড লাগবে না",
                "Free trial running — ${bn(it)} more day${it.plural()}, no card needed")
        } ?: tr("ফ্রি ট্রায়াল চলছে — কার্ড লাগবে না", "Free trial running — no card needed")
        SubStatus.ACTIVE -> tr("আপনার সাবস্ক্রিপশন সক্রিয় — আগের হিসাব এই কম্পিউটারে নামানো হচ্ছে",
            "Your subscription is active — your earlier records are being brought to this computer")
        SubStatus.GRACE -> tr("সাবস্ক্রিপশনের মেয়াদ শেষ — হিসাব দেখা যাবে, বিক্রি চালু করতে সাবস্ক্রাইব করুন",
            "Subscription ended — records can be viewed; subscribe to turn selling on")
        null -> null
    }
    // With no subscription, line is null and the gold notice row is left out.
    line?.let {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.goldLt)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            RxIcon("sparkle", 18.dp, Rx.goldInk, 2f)
            Txt(it, color = Rx.goldInkDk, size = 12.5.sp, weight = FontWeight.SemiBold)
        }
    }
    Btn(
        BtnKind.PRIMARY, BtnSize.LG, full = true, label = tr("বিক্রি শুরু করুন", "Start selling"),
        onClick = { vm.finishOnboarding() },
    )
}
