package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

// Suggestion row offering to add a name that is not in the catalogue as a new item.
@Composable
private fun RowScope.NewItemSuggestion(name: String, hi: Boolean) {
    // The circle turns white while the row is highlighted; the plus icon stays Terra in both
    // states.
    Box(Modifier.size(30.dp).clip(CircleShape).background(if (hi) Color.White else Rx.TerraLt),
        contentAlignment = Alignment.Center) { RxIcon("plus", size = 15.dp, tint = Rx.Terra, strokeWidth = 2.2f) }
    // Weight 1f gives the text whatever width the icon leaves, which is what lets the ellipsis cut
    // in.
    Column(Modifier.weight(1f)) {
        // The typed name is shown as entered, inside quotes, and kept to one line with an
        // ellipsis, so a long entry cannot make the row taller.
        Txt(tr("নতুন পণ্য: “$name”", "New item: “$name”"), size = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Txt(tr("ক্যাটালগে নেই — কেনা ও বিক্রি দাম নিজে লিখুন", "Not in the catalogue — write the buy and sell price yourself"), color = Rx.Ink3, size = 12.sp, maxLines = 1)
    }
}
