package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Pill
import com.tn.rxindexpharmapos.ui.components.PillTone
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx

// Item content for one customer row in the khata customer list.
class KhataCustomerItem(
    private val items: List<Customer>,
    private val selId: MutableState<String?>,
    private val collect: MutableState<Boolean>,
    private val editing: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items' bounds, or this throws.
        val c = items[index]
        val on = c.id == selId.value
        // Keyed on the customer so a recycled row slot gets a new handler when a different
        // customer lands at this index.
        val click = remember(c) { CustomerClick(c, selId, collect, editing) }
        // Padding comes after clickable, so the whole padded row, not just its content, takes the
        // tap.
        Row(Modifier.fillMaxWidth().background(if (on) Rx.greenLt else Color.Transparent)
            .border(width = 1.dp, color = Rx.line, shape = RoundedCornerShape(0.dp))
            .clickable(onClick = click).padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Avatar(c.name, on)
            // Weight 1f gives the name column only the width left over, so long names ellipsize
            // instead of pushing the due badge off the row.
            Column(Modifier.weight(1f)) {
                Txt(c.name, size = 14.5f.sp, weight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Txt(c.phone, size = 11.5f.sp, color = Rx.ink3,
                    fontFamily = FontFamily.Default)
            }
            // Only a positive due shows the red amount; a zero or negative due shows the Settled
            // pill instead.
            if (c.due > 0) {
                Box(Modifier.clip(RoundedCornerShape(9.dp)).background(Rx.redLt)
                    .padding(horizontal = 10.dp, vertical = 4.dp)) {
                    Money(c.due, 13.5f.sp, FontWeight.ExtraBold, Rx.red)
                }
            } else Pill(PillTone.GREEN, tr("শোধ", "Settled"), true)
        }
    }
}
