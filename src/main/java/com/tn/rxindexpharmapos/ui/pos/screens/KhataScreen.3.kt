package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.ledgerNoteLabel
import com.tn.rxindexpharmapos.domain.model.LedgerType
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

// One ledger line: date, note with an optional return action, sale amount, paid/returned amount and running balance.
@Composable
private fun LedgerRow(r: BalRow, canReturn: Boolean = false, onReturn: () -> Unit = {}) {
    Row(Modifier.fillMaxWidth().height(36.dp)
        .border(1.dp, Rx.line.copy(alpha = 0.5f), RoundedCornerShape(0.dp)).padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Txt(r.date, Modifier.width(86.dp), color = Rx.ink2, size = 12.5.sp)
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (r.type == LedgerType.RETURN) {
                RxIcon("ret", 13.dp, Rx.green, 2.6f)
            }
            // The weight lets the note shrink and ellipsize, so the return chip beside it keeps
            // its full width on one line.
            Txt(ledgerNoteLabel(r.note), Modifier.weight(1f),
                color = if (r.type == LedgerType.RETURN) Rx.greenDk else Rx.ink, size = 13.sp,
                family = FontFamily.Default,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The chip appears only when the caller passes canReturn; otherwise onReturn is never
            // reachable.
            if (canReturn) Box(Modifier.clip(RoundedCornerShape(6.dp)).border(1.dp, Rx.line2,
                RoundedCornerShape(6.dp)).background(Color.White)
                .clickable(onClick = onReturn)
                .padding(horizontal = 7.dp, vertical = 1.dp)) {
                Txt(tr("ফেরত", "Return"), weight = FontWeight.Bold, color = Rx.ink2, size = 11.sp)
            }
        }
        // The fixed 80, 80 and 88 dp widths, with the 86 dp date, keep the amount columns aligned
        // from row to row.
        Box(Modifier.width(80.dp), contentAlignment = Alignment.CenterEnd) {
            // Only SALE entries put their amount in this column; every other row shows a dash
            // here.
            if (r.type == LedgerType.SALE) Money(r.amt, color = Rx.red, weight = FontWeight.Bold, size = 13.5.sp)
            else Txt("–", color = Rx.line2, size = 13.sp)
        }
        Box(Modifier.width(80.dp), contentAlignment = Alignment.CenterEnd) {
            // Every type other than SALE lands in this paid/returned column, so a newly added
            // ledger type would show here in green.
            if (r.type != LedgerType.SALE) Money(r.amt, color = Rx.green, weight = FontWeight.Bold, size = 13.5.sp)
            else Txt("–", color = Rx.line2, size = 13.sp)
        }
        Box(Modifier.width(88.dp), contentAlignment = Alignment.CenterEnd) {
            // Only a positive balance shows in ink; zero and negative balances both show green.
            Money(r.bal, color = if (r.bal > 0) Rx.ink else Rx.green, weight = FontWeight.ExtraBold, size = 13.5.sp)
        }
    }
}
