package com.tn.rxindexpharmapos.ui.pos.screens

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

/**
 * Label and shortcut hint sit 5dp apart and are centered vertically, so the hint lines up with the
 * larger bold label.
 */
@Composable
private fun RowScope.`SaveButtonContent`() = Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(tr("সংরক্ষণ করুন", "Save"), color = Color.White, size = 15.sp, fontWeight = FontWeight.Bold)
        // "Ctrl+S" here is display text only. Editing it does not rebind the save shortcut.
        KHint("Ctrl+S", dark = true)
    }
