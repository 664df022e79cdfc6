package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.core.print.receiptWidthDp
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.to2
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.Shop
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx

// Lays out a sale receipt: shop header, sale number, items, totals,
// payment lines and footer.
@Composable
fun Receipt(sale: Sale, shop: Shop, size: String, print: Boolean = false, note: String = "") {
    // Any size other than "a5" gets the thermal layout, so an unknown size also gets narrow
    // paddings and smaller text.
    val thermal = size != "a5"
    // Base font size that every other text size is offset from, e.g. thermal gives a 15sp total
    // and 10.5sp address lines.
    val f = if (thermal) 12 else 13
    // In print mode every text colour is forced to black.
    fun ink(c: Color): Color = if (print) Color.Black else c
    // WYSIWYG of the physical slip: print mode is black text on white,
    // full width, no card chrome.
    Column(
        (if (print) Modifier.fillMaxWidth().background(Color.White)
        else Modifier.width(receiptWidthDp(size).dp).clip(RoundedCornerShape(4.dp)).background(Color.White))
            .padding(horizontal = if (thermal) 14.dp else 24.dp, vertical = if (thermal) 16.dp else 22.dp)
    ) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Txt(shop.name, color = ink(Rx.ink), size = (if (thermal) 16 else 19).sp,
                weight = FontWeight.ExtraBold, align = TextAlign.Center)
            Txt(shop.address, color = ink(Color(0xFF5A5F58)), size = (f - 1.5).sp, align = TextAlign.Center, lineHeight = (f + 4).sp)
            Txt(tr("ফোন ${shop.phone} · DGDA ${shop.license}", "Phone ${shop.phone} · DGDA ${shop.license}"),
                color = ink(Color(0xFF5A5F58)), size = (f - 1.5).sp, align = TextAlign.Center)
        }
        Dash(print)
        Txt(sale.no, color = ink(Color(0xFF20241F)), size = (f - 1).sp, weight = FontWeight.SemiBold, font = FontFamily.Default)
        // Blank parts are dropped so no stray separator appears; if both are blank, an empty line
        // is still laid out.
        Txt(listOf(sale.date, sale.time).filter { it.isNotBlank() }.joinToString(" · "),
            color = ink(Color(0xFF20241F)), size = (f - 1).sp, modifier = Modifier.padding(top = 1.dp))
        if (sale.customer != null) {
            Txt(tr("কাস্টমার: ${sale.customer.name}", "Customer: ${sale.customer.name}"),
                color = ink(Rx.ink), size = (f - 1).sp, modifier = Modifier.padding(top = 2.dp))
        }
        Dash(print)
        // items — name with qty/unit on the left, line total on the right
        sale.items.forEach { it ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
            ) {
                Txt("${it.name} ×${it.qty} ${it.unitLabel}", color = ink(Color(0xFF20241F)),
                    size = f.sp, modifier = Modifier.weight(1f))
                // Line total is computed here from qty and price, not read from a stored field.
                Txt(to2(it.qty * it.price), color = ink(Rx.ink), size = f.sp, weight = FontWeight.SemiBold, font = FontFamily.Default)
            }
        }
        Dash(print)
        // totals
        if (sale.disc > 0) RRow(tr("ডিসকাউন্ট", "Discount"), "−${to2(sale.disc)}", false, f, ink(Color(0xFF20241F)))
        // Credit appears only when positive, and the reference is added in parentheses only when
        // present.
        if (sale.credit > 0) RRow(
            tr("ফেরত ক্রেডিট${sale.creditRef?.let { " ($it)" } ?: ""}", "Return credit${sale.creditRef?.let { " ($it)" } ?: ""}"),
            "−${to2(sale.credit)}", false, f, ink(Rx.red))
        // Total row uses the same weighted left cell as item rows, so the amount stays
        // right-aligned.
        Row(Modifier.fillMaxWidth().padding(top = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Txt(tr("মোট", "Total"), color = ink(Rx.ink), size = (f + 3).sp, weight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            Txt("৳${to2(sale.total)}", color = ink(Rx.ink), size = (f + 3).sp, weight = FontWeight.ExtraBold, font = FontFamily.Default)
        }
        // payment block
        when (sale.method) {
            PayMethod.CASH -> {
                RRow(tr("পেয়েছি", "Received"), to2(sale.received), false, f, ink(Color(0xFF20241F)))
                RRow(tr("ভাংতি", "Change"), to2(sale.change), false, f, ink(Color(0xFF20241F)))
            }
            // Any channel other than "nagad" is labelled bKash; a missing transaction id prints
            // "paid".
            PayMethod.MFS -> RRow(if (sale.channel == "nagad") "Nagad" else "bKash", sale.trx ?: "paid", false, f, ink(Color(0xFF20241F)))
            PayMethod.DUE -> {
                // With no cash part, only the due line is printed.
                if (sale.cashPart > 0) RRow(tr("নগদ", "Cash"), to2(sale.cashPart), false, f, ink(Color(0xFF20241F)))
                // Due line shows the customer's existing due plus this sale's due; a sale with no
                // customer counts the existing due as 0 (e.g. 500 + 200 gives total 700). The
                // first character of the formatted amount is dropped before it goes into the
                // label.
                RRow(tr("বাকি (মোট ${fmtTk((sale.customer?.due ?: 0) + sale.dueAmt).drop(1)})", "Due (total ${fmtTk((sale.customer?.due ?: 0) + sale.dueAmt).drop(1)})"),
                    to2(sale.dueAmt), true, f, ink(Rx.red))
            }
        }
        Dash(print)
        // optional note, centred in strong ink above the footer
        if (note.isNotBlank()) Txt(
            note.trim(), modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
            color = ink(Rx.ink), size = (f - 1).sp, weight = FontWeight.SemiBold,
            lineHeight = (f + 3).sp, align = TextAlign.Center
        )
        Txt(tr("ধন্যবাদ, আবার আসবেন", "Thank you, come again"), color = ink(Color(0xFF8A8F86)), size = (f - 2).sp,
            modifier = Modifier.fillMaxWidth(), align = TextAlign.Center)
        PoweredBy((f - 2.5).sp, ink(Color(0xFF8A8F86)), print)
    }
}
