package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.resources.pharmabondhu_logo
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.WinControls
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily
import org.jetbrains.compose.resources.painterResource

// Setup screen: a header row with the logo and title, a step indicator,
// and the content of the current step (shop setup or sync).
@Composable
fun Onboarding(vm: PosViewModel, startStep: Int = 0) {
    // Read only on first composition; a later change to startStep does not move an already shown
    // screen.
    var step by remember { mutableStateOf(startStep) }   // 0 = shop, 1 = sync

    // The empty pointer handler still makes this full-screen box the hit target, so taps stop here
    // instead of reaching anything drawn underneath.
    Box(Modifier.fillMaxSize().background(Rx.bg).pointerInput(Unit) {}) {
        Column(Modifier.fillMaxSize()) {
            // ── chrome bar
            Row(
                Modifier.fillMaxWidth().height(40.dp).padding(start = 16.dp, end = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(9.dp),
            ) {
                Image(painterResource(Res.drawable.pharmabondhu_logo), null,
                    modifier = Modifier.size(22.dp))
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // Baseline alignment keeps the two texts level even though they use different
                    // font families.
                    Txt("PharmaBondhu", color = Rx.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, fontFamily = posMoneyFamily, modifier = Modifier.alignByBaseline())
                    Txt(tr("— সেটআপ", "— Setup"), color = Rx.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.alignByBaseline())
                }
                WinControls()
            }
            // ── step content
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(470.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // step dots
                    Row(Modifier.padding(bottom = 18.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The fixed count keeps animateDpAsState calls in the same order on every
                        // recomposition.
                        for (i in 0 until 2) {
                            // The current dot widens to 26dp and the others stay 8dp, animating
                            // when the step changes.
                            val w by animateDpAsState(if (i == step) 26.dp else 8.dp)
                            // Dots at or before the current step are green, so a finished step
                            // stays marked.
                            Box(Modifier.width(w).height(8.dp).clip(CircleShape)
                                .background(if (i <= step) Rx.green else Rx.line2))
                        }
                    }
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Color.White)
                        .border(1.dp, Rx.line, RoundedCornerShape(20.dp)).padding(horizontal = 34.dp, vertical = 30.dp)) {
                        // Any step other than 0, including a startStep above 1, shows the sync
                        // step.
                        if (step == 0) {
                            // Finishing shop setup is the only place the step changes, and it
                            // moves forward only.
                            StepShop(vm) { step = 1 }
                        } else {
                            StepSync(vm)
                        }
                    }
                }
            }
        }
    }
}
