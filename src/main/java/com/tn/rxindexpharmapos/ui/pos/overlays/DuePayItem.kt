package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * Draws one row of a customer list, and passes the shared pick and q states to the row's click
 * action.
 */
internal class DuePayItem(
    private val items: List<Customer>,
    private val pick: MutableState<Customer?>,
    private val q: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val c = items[index]
        // Keyed on the customer so the click action is rebuilt only when this row shows a
        // different customer, not on every recomposition.
        val onClick = remember(c) { DuePayClickAction(c, pick, q) }
        Row(
            Modifier.fillMaxWidth()
                .background(
                    // The first row is highlighted as the top match.
                    when {
                        // This check must come before the plain index-0 case, or a new-customer
                        // entry at the top would get the green tint instead of terra.
                        index == 0 && c.isNew -> Rx.terraLt
                        index == 0 -> Rx.greenLt
                        else -> Color.Transparent
                    },
                )
                .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 13.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(34.dp).clip(CircleShape)
                    .background(if (c.isNew) Rx.terraLt else Rx.paper),
                contentAlignment = Alignment.Center,
            ) {
                RxIcon(
                    if (c.isNew) "plus" else "user",
                    17.dp,
                    if (c.isNew) Rx.terra else Rx.ink2,
                    2f,
                )
            }
            Column(Modifier.weight(1f)) {
                Txt(
                    if (c.isNew) tr("নতুন: “${c.name}”", "New: “${c.name}”") else c.name,
                    size = 14.5.sp,
                    weight = FontWeight.Bold,
                )
                // A new entry has no phone yet, so a hint is shown in its place.
                Txt(
                    if (c.isNew) tr("এক লাইনে তৈরি হবে", "Created in one line") else c.phone,
                    color = Rx.ink3,
                    size = 12.sp,
                    family = FontFamily.Default,
                )
            }
            // The due badge appears only for existing customers with a positive due, so a zero or
            // negative due shows nothing.
            if (!c.isNew && c.due > 0) {
                Box(
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Rx.redLt)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                ) {
                    Money(c.due, size = 12.5.sp, weight = FontWeight.Bold, color = Rx.red)
                }
            }
        }
    }
}
