package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

// Gold strip shown in return mode, with the return-mode labels and a "back to selling"
// action that exits the returns mode on the view model.
@Composable
private fun ReturnModeBanner(vm: PosViewModel) {
    // The fixed 36dp height keeps the strip the same size whatever the text.
    Row(
        Modifier.fillMaxWidth().height(36.dp).background(Rx.Gold).padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // One dark ink serves the icon, labels and border on the gold background. Softer shades
        // come from lowering its alpha, not from new colors.
        val ink = Color(0xFF3D2E02)
        RxIcon("ret", 17.dp, ink, 2.4f)
        Txt(tr("ফেরত মোড", "Return mode"), color = ink, size = 13.sp, weight = FontWeight.ExtraBold)
        Txt(
            tr("— এখানে বিক্রি হয় না, শুধু টাকা বা মাল ফেরত", "— no selling here, only money or goods coming back"),
            color = ink.copy(alpha = 0.8f), size = 13.sp, weight = FontWeight.SemiBold,
        )
        // The weighted spacer takes all leftover width, which pushes the exit pill to the right
        // end of the strip.
        Spacer(Modifier.weight(1f))
        // Clip comes before clickable so the press ripple stays inside the rounded corners.
        // Padding comes after it, so the whole padded pill takes the tap that calls exitReturns.
        Row(
            Modifier.clip(RoundedCornerShape(8.dp))
                .border(1.dp, ink.copy(alpha = 0.28f), RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.38f), RoundedCornerShape(8.dp))
                .clickable { vm.exitReturns() }
                .padding(start = 10.dp, end = 6.dp, top = 3.dp, bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Txt(tr("বিক্রিতে ফিরুন", "Back to selling"), color = ink, size = 12.5.sp, weight = FontWeight.Bold)
            KHint("Esc")
        }
    }
}
