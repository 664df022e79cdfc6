package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

// Card offsets from the screen edges, in dp.
data class Pad(val top: Int = 0, val bottom: Int = 0, val start: Int = 0, val end: Int = 0)

/**
 * align places the card inside the full-screen box, and pad pushes it in from that corner's edges.
 */
data class Coach(val title: String, val body: String, val align: Alignment, val pad: Pad)

/**
 * Built on first access, so the tr(...) texts are resolved once and then kept for the life of the
 * process.
 */
private val COACH: List<Coach> by lazy {
    listOf(
        Coach(tr("লেনদেন বাম দিকে", "Transaction on the left"),
            tr("\"চালানপত্র · বিক্রী শুরু\"-র নিচে ওষুধ স্ক্যান বা সার্চ করে বাম দিকের তালিকায় যোগ করুন", "Scan or search medicines under \"Invoice · Start sale\", added to the left list"),
            Alignment.TopCenter, Pad(top = 88, end = 20)),
        Coach(tr("F1 / Enter ডান প্যানেলে", "F1 / Enter on the right panel"),
            tr("সার্চ ইনপুটে ব্যারকোড স্ক্যান করলে হট স্টক যোগ হবে; Tab / ↓ কী দিয়ে ফলাফলে ফোকাস সরাবে", "Scanning a barcode in the search input adds a hit-stock; Tab / ↓ moves focus to results"),
            Alignment.TopEnd, Pad(top = 84, end = 20)),
        Coach(tr("বিল · প্রিন্ট", "Bill · Print"),
            tr("স্ক্রিনের নিচে ক্যাশ ঠিকানা ও লেনদেন বোতাম দেখবেন", "Search address and transaction buttons appear at the bottom of the screen"),
            Alignment.BottomEnd, Pad(top = 84, bottom = 20, end = 20))
    )
}

@Composable
fun CoachMarks(vm: PosViewModel) {
    var step by remember { mutableStateOf(0) }
    // step must stay within 0..COACH.lastIndex; both advance handlers stop incrementing at the
    // last index and dismiss instead.
    val c = COACH[step]
    // Passed with indication = null so scrim taps show no ripple.
    val noRipple = remember { MutableInteractionSource() }
    Box(
        Modifier.fillMaxSize()
            .background(Rx.scrimSoft)
            .clickable(interactionSource = noRipple, indication = null) {
                // A tap anywhere on the scrim advances. On the last step it dismisses instead of
                // going past the list.
                if (step < COACH.lastIndex) step++ else vm.dismissCoach()
            },
        contentAlignment = c.align
    ) {
        Column(
            Modifier
                .padding(
                    start = c.pad.start.dp,
                    top = c.pad.top.dp,
                    end = c.pad.end.dp,
                    bottom = c.pad.bottom.dp
                )
                .width(270.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(Color.White)
                // Swallows taps on the card so they don't reach the scrim.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(horizontal = 17.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                Box(
                    Modifier.size(21.dp).clip(CircleShape).background(Rx.green),
                    contentAlignment = Alignment.Center
                ) {
                    // step is zero-based, so the badge reads 1..3.
                    Txt("${step + 1}", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Default)
                }
                Txt(c.title, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            }
            Txt(c.body, modifier = Modifier.padding(top = 5.dp), color = Rx.ink2, fontSize = 13.sp, lineHeight = 21.sp)
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // Draws one dot per step. The 3 here and the step < 2 label check below both
                    // match the three COACH entries, so adding a step means changing all three.
                    repeat(3) { i ->
                        Box(
                            Modifier.width(if (i == step) 18.dp else 6.dp).height(6.dp)
                                .clip(CircleShape)
                                .background(if (i <= step) Rx.green else Rx.line2)
                        )
                    }
                }
                // Skip ends the tour from any step.
                Btn(kind = BtnKind.GHOST, size = BtnSize.SM, text = tr("বাদ দিন", "Skip"), onClick = { vm.dismissCoach() })
                Btn(
                    kind = BtnKind.PRIMARY, size = BtnSize.SM,
                    text = if (step < 2) tr("পরে", "Next") else tr("বুঝেছি", "Got it"),
                    onClick = { if (step < COACH.lastIndex) step++ else vm.dismissCoach() }
                )
            }
        }
    }
}
