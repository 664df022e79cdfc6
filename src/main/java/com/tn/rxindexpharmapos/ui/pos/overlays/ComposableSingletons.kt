package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Txt

/**
 * Each lambda is built once in this object, so every recomposition reuses the same instance
 * instead of allocating a new one.
 */
object ComposableSingletons {
    // Content of the print button: label followed by the Enter key hint.
    internal val lambda613952013: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // tr gets the Bengali label first and the English one second.
            Txt(tr("প্রিন্ট", "Print"), Modifier, Color.White, 15.sp, FontWeight.Bold)
            KHint("Enter", true)
        }
    }
}
