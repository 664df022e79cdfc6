package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.tn.rxindexpharmapos.ui.icons.RxIcon

// Shared button contents for the returns screen: a label with its keyboard shortcut hint below.
object ComposableSingletonsReturnsScreenKt {
    /**
     * Held in an object so each button content is created once and the same lambda instance is
     * reused on every recomposition. The RowScope receiver means it fits a Row-based content slot.
     */
    internal val `lambda-562220231`: @Composable RowScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Unlike the other two labels, this one sets no color and has a 13.sp size, so it
            // takes Txt's default color; its F6 hint also uses KHint's default style.
            Txt(
                tr("এক্সচেঞ্জ ক্রেডিট", "Exchange credit"),
                size = 13.sp,
                weight = FontWeight.Bold,
                maxLines = 1,
            )
            KHint("F6")
        }
    }

    /**
     * The text and icon are tinted white, and the F9 hint uses the dark style.
     */
    internal val `lambda-803917544`: @Composable RowScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RxIcon(
                    name = "book",
                    tint = Color.White,
                    size = 16.dp,
                    strokeWidth = 2.0f,
                )
                Txt(
                    tr("বাকি কমান", "Reduce due"),
                    color = Color.White,
                    size = 14.sp,
                    weight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            KHint("F9", dark = true)
        }
    }

    /**
     * This has the same layout as the reduce-due content, with a slightly larger banknote icon and
     * the F5 hint.
     */
    internal val `lambda-956339376`: @Composable RowScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RxIcon(
                    name = "banknote",
                    tint = Color.White,
                    size = 17.dp,
                    strokeWidth = 2.0f,
                )
                Txt(
                    tr("নগদ ফেরত", "Cash refund"),
                    color = Color.White,
                    size = 14.sp,
                    weight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            KHint("F5", dark = true)
        }
    }
}
