package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx

// Column header row of the ledger table.
@Composable
private fun LedgerHeader() {
    // The border is applied before the padding, so it wraps the padded area. A 0.dp corner radius
    // gives square corners. Fixed columns take 334dp, plus 36dp of horizontal padding. Details
    // gets whatever width is left.
    Row(Modifier.fillMaxWidth().background(Rx.ledgerHead).border(1.dp, Rx.line2, RoundedCornerShape(0.dp)).padding(horizontal = 18.dp, vertical = 9.dp)) {
        Txt(tr("তারিখ", "Date"), Modifier.width(86.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2)
        Txt(tr("বিবরণ", "Details"), Modifier.weight(1f), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2)
        // The three amount columns are end-aligned so their digits line up on the right.
        Txt(tr("বাকি", "Due"), Modifier.width(80.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2, textAlign = TextAlign.End)
        Txt(tr("জমা", "Paid"), Modifier.width(80.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2, textAlign = TextAlign.End)
        Txt(tr("ব্যালেন্স", "Balance"), Modifier.width(88.dp), fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2, textAlign = TextAlign.End)
    }
}

// Round avatar showing the first letter of the name.
@Composable
private fun Avatar(
    name: String,
    on: Boolean,
) {
    // The background is white when on is true, otherwise Rx.paper.
    Box(
        modifier =
            Modifier.size(36.dp).clip(CircleShape).background(
                if (on) Color.White else Rx.paper,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) gives the first UTF-16 char, so an empty name leaves the circle blank.
        Txt(name.take(1), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = Rx.ink2)
    }
}
