package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx

// This part of the file holds two composables for the success panel: RRow, a full-width
// label and value row, and PoweredBy, the footer with the product credits and the web address.

@Composable
private fun RRow(
    left: String,
    right: String,
    bold: Boolean = false,
    size: Int = 12,
    color: Color = Color(0xFF20241F),
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The label takes all leftover width, so a long label wraps while the value keeps its full
        // width.
        Txt(
            left,
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            color = color,
            modifier = Modifier.weight(1f),
        )
        // When not bold, the value is SemiBold, so it still reads heavier than the label.
        Txt(
            right,
            color = color,
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold,
            fontFamily = FontFamily.Default,
        )
    }
}


@Composable
fun PoweredBy(size: TextUnit, color: Color, print: Boolean) {
    // This 1dp-high box is the divider above the credits. In print mode it is solid black instead
    // of the theme line colour.
    Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 6.dp)
        .height(1.dp).background(if (print) Color.Black else Rx.line2))
    // Line height is 1.3 times the font size, so 10.sp gives 13.sp. All three footer texts share
    // it so their spacing matches.
    val lh = size * 1.3f
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterHorizontally)) {
        Txt("Powered by", fontSize = size, color = color, lineHeight = lh)
        Txt("PharmaBondhu", fontSize = size, color = color, fontWeight = FontWeight.Bold, lineHeight = lh)
    }
    Txt("vendor.example/pharmapos", Modifier.fillMaxWidth(), fontSize = size, color = color, fontFamily = FontFamily.Default, lineHeight = lh, textAlign = TextAlign.Center)
}
