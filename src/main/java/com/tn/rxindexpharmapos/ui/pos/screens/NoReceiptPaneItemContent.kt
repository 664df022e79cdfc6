package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.bottomBorder
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily

/** One indexed-medicine result row: brand + strength, generic and maker, MRP price, add button. */
@Composable
fun LazyItemScope.NoReceiptPaneItemContent(
    items: List<Med>,
    index: Int,
    vm: PosViewModel,
    mhi: MutableState<Int>,
    mq: MutableState<String>,
    medFocus: FocusRequester,
) {
    // index must lie within items, or this lookup throws.
    val m = items[index]
    // The row at mhi is highlighted, and the same flag colours the add button.
    val sel = index == mhi.value
    Row(
        Modifier.fillMaxWidth().background(if (sel) Rx.goldLt else Color.White)
            .bottomBorder(Rx.line)
            .clickable {
                // m is read during composition, so the item added here stays the same even if
                // clearing mq recomposes the list. Focus returns to medFocus so the next entry can
                // follow without touching the row.
                vm.addToCart(m)
                mq.value = ""
                medFocus.requestFocus()
            }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the leftover width, so the price and button keep their
        // natural size.
        Column(Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Bottom) {
                Txt(m.brand, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = posMoneyFamily)
                Txt(m.strength, color = Rx.ink2, fontSize = 12.5.sp, fontFamily = posMoneyFamily)
            }
            // Kept to one line with an ellipsis so long generic or maker names don't make rows
            // uneven.
            Txt(
                "${m.generic} · ${m.maker}", color = Rx.ink3, fontSize = 12.sp,
                fontFamily = posMoneyFamily, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // MRP shown via the unit in play; the per-unit label follows it too.
            val u = if (m.stripKnown) defaultUnit(m.form) else PosUnit.PC
            Money(m.pc * u.pieces(m.stripPc), fontSize = 14.sp)
            // Only STRIP gets the strip label; every other unit, including non-strip defaults,
            // reads as per piece.
            Txt(
                if (u == PosUnit.STRIP) tr("প্রতি পাতা (MRP)", "per strip (MRP)")
                else tr("প্রতি পিস (MRP)", "per piece (MRP)"),
                color = Rx.ink3, fontSize = 10.5.sp
            )
        }
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(8.dp))
                .background(if (sel) Rx.gold else Rx.paper),
            contentAlignment = Alignment.Center
        ) { RxIcon("plus", 15.dp, if (sel) Color(0xFF3D2E02) else Rx.ink3, strokeWidth = 2.2f) }
    }
}
