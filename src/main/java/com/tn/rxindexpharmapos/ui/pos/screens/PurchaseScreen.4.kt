package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.ui.components.StockBadge
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.Tag
import com.tn.rxindexpharmapos.ui.components.TagTone
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily

// This part of the screen file shows the medicine suggestion row: the brand,
// the strength, the joined details, the stock state and the price with its
// strip or pack hint.
@Composable
private fun RowScope.MedSuggestion(m: Med) {
    // The weight lets the text take the leftover width, so the badge and price column keep their
    // size.
    Column(Modifier.weight(1f)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
            Txt(m.brand, fontSize = 14.5.sp, weight = FontWeight.Bold, family = posMoneyFamily, maxLines = 1)
            if (m.strength.isNotBlank()) Txt(m.strength, color = Rx.ink2, fontSize = 12.5.sp, family = posMoneyFamily, maxLines = 1)
        }
        // Blank fields are dropped before joining so no empty " · " gaps appear; a form "Tab",
        // blank generic and a maker "X" give "Tab · X".
        Txt(
            listOf(m.form, m.generic, m.maker).filter { it.isNotBlank() }.joinToString(" · "),
            color = Rx.ink3, fontSize = 12.sp, family = posMoneyFamily, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
    if (m.stocked) StockBadge(m) else Tag(tr("ক্যাটালগ", "Catalogue"), TagTone.INFO, true)
    // The fixed width keeps prices lined up from row to row.
    Column(Modifier.width(76.dp), horizontalAlignment = Alignment.End) {
        // A zero or negative per-piece price shows "No price" instead of an amount.
        if (m.pc > 0) {
            Money(m.pc, fontSize = 13.5.sp)
            Txt(tr("প্রতি পিস", "per piece"), color = Rx.ink3, fontSize = 10.5.sp, maxLines = 1)
        } else {
            Txt(tr("দাম নেই", "No price"), color = Rx.ink3, fontSize = 11.5.sp, weight = FontWeight.SemiBold, maxLines = 1)
        }
        // The size hint shows only for forms whose default unit is a strip. A known strip count
        // wins over the pack size, and with neither, no hint line is drawn.
        if (defaultUnit(m.form) == PosUnit.STRIP) {
            val hint = when {
                m.stripKnown -> tr("পাতায় ${m.stripPc.bn()}টি", "${m.stripPc.bn()} a strip")
                m.packPc != null -> tr("প্যাক ${m.packPc.bn()}টি", "Pack of ${m.packPc.bn()}")
                else -> null
            }
            hint?.let { Txt(it, color = Rx.ink3, fontSize = 10.5.sp, maxLines = 1) }
        }
    }
}
