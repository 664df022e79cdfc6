package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Txt

/** "Keep this size" label with an Enter key hint, used as the content of the keep button (RowScope). */
@Composable
private fun RowScope.KeepSizeButtonContent() {
    // Same layout as the save button content, so both overlays show the label and Enter hint
    // alike: 6dp gap, centred vertically.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("ঠিক আছে", "Keep this size"), color = Color.White, sp = 17.sp, weight = FontWeight.Bold)
        // The dark hint pairs with the white label for a dark button fill.
        KHint("Enter", dark = true)
    }
}
