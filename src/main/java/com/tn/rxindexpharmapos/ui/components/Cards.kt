/*
 * Reusable Compose pieces for the app's screens: a bordered card, an empty-list placeholder, a
 * tappable keypad grid, expiry and stock badges, and custom window title-bar buttons. The badges
 * take an expiry string or a Med, ask the domain helpers for a Tone and a label, and map that Tone
 * to a background/foreground colour pair. The keypad and window buttons hold no data of their own
 * and only pass taps back through their callbacks. The only state is the hover source that each
 * window button remembers for itself.
 */
package com.tn.rxindexpharmapos.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.expLabel
import com.tn.rxindexpharmapos.domain.expMonths
import com.tn.rxindexpharmapos.domain.expTone
import com.tn.rxindexpharmapos.domain.stockText
import com.tn.rxindexpharmapos.domain.stockTone
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.Tone
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx

/** Titled white card surface. */
@Composable
fun PCard(modifier: Modifier = Modifier, title: String? = null, icon: String? = null,
          right: (@Composable () -> Unit)? = null, bodyPadding: Dp = 16.dp, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    // Background and border use the same rounded shape as the clip, so the fill and the outline
    // both follow the 14 dp corners.
    Column(modifier.clip(shape).background(Color.White, shape).border(1.dp, Rx.line, shape)) {
        if (title != null) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
                if (icon != null) RxIcon(icon, 18.dp, Rx.green, 2f)
                // weight(1f) makes the title take all leftover width, which pushes the optional
                // right slot to the far edge.
                Txt(title, Modifier.weight(1f), fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                if (right != null) right()
            }
            // This 1 dp divider between header and body appears only when a title is present.
            Box(Modifier.fillMaxWidth().height(1.dp).background(Rx.line))
        }
        // The bodyPadding setting applies only to the body. The title row keeps its fixed 16 dp horizontal
        // padding.
        Column(Modifier.padding(bodyPadding), content = content)
    }
}

@Composable
fun EmptyState(title: String, modifier: Modifier = Modifier, icon: String = "search",
               sub: String? = null, action: (@Composable () -> Unit)? = null) {
    Column(modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.size(58.dp).clip(RoundedCornerShape(16.dp)).background(Rx.paper), contentAlignment = Alignment.Center) {
            RxIcon(icon, 28.dp, Rx.ink3)
        }
        Txt(title, fontSize = 16.5.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // The subtitle has a fixed 340 dp width, so long text wraps inside a centred block instead
        // of spreading across the whole column.
        if (sub != null) Txt(sub, Modifier.width(340.dp), color = Rx.ink2, fontSize = 13.5.sp,
            lineHeight = 20.sp, textAlign = TextAlign.Center)
        // The extra 6 dp top padding adds to the column's 6 dp spacing, so the action sits 12 dp
        // below the text above it.
        if (action != null) Box(Modifier.padding(top = 6.dp)) { action() }
    }
}

/** 3×4 keypad (00 · 0 · ⌫). */
@Composable
fun Keypad(onKey: (String) -> Unit, modifier: Modifier = Modifier,
           keys: List<String> = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "00", "0", "⌫")) {
    // With three fixed columns, the default 12 keys make four full rows. A custom list fills rows
    // left to right and may leave the last row short.
    LazyVerticalGrid(GridCells.Fixed(3), modifier,
        verticalArrangement = Arrangement.spacedBy(7.dp), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
        // onKey gets the key's label exactly as listed, including "00" and "⌫", so the caller
        // decides what each one means.
        items(keys) { k ->
            Box(Modifier.clip(RoundedCornerShape(12.dp)).background(Rx.paper)
                .border(1.dp, Rx.line2, RoundedCornerShape(12.dp)).clickable { onKey(k) }
                .padding(vertical = 14.dp), contentAlignment = Alignment.Center) {
                // The backspace key shows the trash icon but still reports "⌫" to onKey.
                if (k == "⌫") RxIcon("trash", 17.dp, Rx.ink2)
                else Txt(k, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Expiry badge with the months remaining. */
@Composable
fun ExpBadge(exp: String, showText: Boolean = true, modifier: Modifier = Modifier) {
    // The colour comes from expTone and the wording from d, and the two are worked out separately.
    val d = expMonths(exp)
    val (bg, fg) = when (expTone(exp)) {
        Tone.RED -> Rx.redLt to Rx.red
        Tone.GOLD -> Rx.goldLt to Rx.goldInk
        Tone.NEUTRAL -> Rx.paper to Rx.ink2
        Tone.GREEN -> Rx.greenLt to Rx.green
    }
    val txt = when {
        // For example, d = -2 gives "Expired", d = 0 gives "This month", and d = 5 gives the
        // months text built from bn(5).
        d < 0 -> tr("মেয়াদ শেষ", "Expired"); d < 1 -> tr("এ মাসে", "This month"); else -> tr("${bn(d)} মাস", "${bn(d)} mo")
    }
    Row(modifier.clip(RoundedCornerShape(7.dp)).background(bg).padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(expLabel(exp), color = fg, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default)
        // With showText false, only the expiry label is shown, without the "·" separator or the
        // months text.
        if (showText) Txt("· $txt", color = fg, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun StockBadge(med: Med, forceEmpty: Boolean = false, modifier: Modifier = Modifier) {
    // forceEmpty overrides the stock count, and a stock of zero or less also counts as empty.
    val empty = forceEmpty || med.stock <= 0
    // Empty is checked first, so red always wins over whatever stockTone reports.
    val (bg, fg) = when {
        empty -> Rx.redLt to Rx.red
        stockTone(med) == Tone.GOLD -> Rx.goldLt to Rx.goldInk
        else -> Rx.greenLt to Rx.green
    }
    Box(modifier.clip(RoundedCornerShape(7.dp)).background(bg).padding(horizontal = 8.dp, vertical = 2.dp)) {
        // Only forceEmpty swaps in the fixed out-of-stock wording. A zero-stock item without
        // forceEmpty is red but still uses stockText. Text is kept to one line.
        Txt(if (forceEmpty) tr("স্টক নেই", "Out of stock") else stockText(med.stock, med.form, med.stripPc, med.stripKnown),
            color = fg, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * Picks which shape WinBtn draws on its canvas.
 */
enum class WinGlyph { MIN, MAX, CLOSE }

/** Custom window buttons. */
@Composable
fun WinControls(onMinimize: (() -> Unit)? = null, onMaximize: (() -> Unit)? = null, onClose: (() -> Unit)? = null) {
    Row(verticalAlignment = Alignment.Top) {
        // Buttons run left to right as minimize, maximize, close, and only close gets the danger
        // hover style.
        WinBtn(WinGlyph.MIN, onClick = onMinimize)
        WinBtn(WinGlyph.MAX, onClick = onMaximize)
        WinBtn(WinGlyph.CLOSE, danger = true, onClick = onClose)
    }
}

@Composable
private fun WinBtn(glyph: WinGlyph, danger: Boolean = false, onClick: (() -> Unit)? = null) {
    // remember keeps one interaction source per button across recompositions, so the hover state
    // carries over.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    // On hover, the danger button turns solid red and the others get a faint translucent tint.
    val bg = when { hovered && danger -> Color(0xFFE0463A); hovered -> Color(0x1A80806E); else -> Color.Transparent }
    val fg = if (hovered && danger) Color.White else Rx.ink2
    // clickable is added only when onClick is non-null, so a button without a callback still
    // reacts to hover but ignores clicks.
    Box(Modifier.size(44.dp, 32.dp).background(bg)
        .hoverable(interaction).let { if (onClick != null) it.clickable { onClick() } else it },
        contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(11.dp)) {
            // s is the stroke width in pixels. w serves for both axes because the canvas is a
            // square 11 dp.
            val s = 1.2f; val w = size.width
            when (glyph) {
                // A horizontal line at mid-height, inset 1 px from each side.
                WinGlyph.MIN -> drawLine(fg, Offset(1f, w / 2), Offset(w - 1, w / 2), s, cap = StrokeCap.Round)
                // The 1.5 px inset keeps the whole 1.2 px stroke, which is centred on the edge,
                // inside the canvas: it reaches out only to 0.9 px.
                WinGlyph.MAX -> drawRect(fg, Offset(1.5f, 1.5f), Size(w - 3, w - 3), style = Stroke(width = s))
                WinGlyph.CLOSE -> {
                    // Together with the next line, this draws the two corner-to-corner diagonals
                    // that form the close cross.
                    drawLine(fg, Offset(1f, 1f), Offset(w - 1, w - 1), s, cap = StrokeCap.Round)
                    drawLine(fg, Offset(w - 1, 1f), Offset(1f, w - 1), s, cap = StrokeCap.Round)
                }
            }
        }
    }
}
