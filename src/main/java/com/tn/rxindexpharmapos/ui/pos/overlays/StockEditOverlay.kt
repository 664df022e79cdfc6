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

/** "Save" label with an Enter key hint, used as the content of the save button (RowScope). */
@Composable
private fun RowScope.SaveButtonContent() {
    // A nested Row keeps the label and key hint 6dp apart and vertically centred, whatever
    // arrangement the enclosing button uses.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("সংরক্ষণ করুন", "Save"), color = Color.White, sp = 17.sp, weight = FontWeight.Bold)
        // dark = true matches the white label, as both are styled for a dark button fill.
        KHint("Enter", dark = true)
    }
}
