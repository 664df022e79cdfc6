/*
 * Shared Compose building blocks for the point-of-sale screens: text with theme defaults, money
 * amounts formatted by fmtTk, key-hint chips and legend strips, a row that drops children that do
 * not fit whole, tone-coloured pills and tags, and a bottom hairline modifier. Legend builds on
 * LegendItem, which combines KHint and Txt, and Pill and Tag map their tone enums to Rx theme
 * colours through exhaustive `when` blocks. The only state kept is the remembered measure policy
 * of WholeItemsRow, which is rebuilt when spacing changes.
 */
package com.tn.rxindexpharmapos.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posFontFamily
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily

// ── Atomic building blocks ─────────────────────────────────────────────────────

/** Text with the POS font and colour defaults. */
@Composable
fun Txt(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Rx.ink,
    size: TextUnit = 14.sp,
    weight: FontWeight? = null,
    family: FontFamily? = posFontFamily,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    align: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow =
        TextOverflow.Clip,
    // The same settings under the names other callers use.
    fontSize: TextUnit = size,
    sp: TextUnit = fontSize,
    fontWeight: FontWeight? = weight,
    fontFamily: FontFamily? = family,
    font: FontFamily? = fontFamily,
    textAlign: TextAlign? = align,
    lh: TextUnit = lineHeight,
    fontStyle: FontStyle? = null,
) = Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = sp,
    fontStyle = fontStyle,
    fontFamily = font,
    fontWeight = fontWeight,
    lineHeight = lh,
    letterSpacing = letterSpacing,
    textAlign = textAlign,
    maxLines = maxLines,
    overflow = overflow,
)

/**
 * Single-line monetary amount in [posMoneyFamily] with tabular figures
 * ("tnum"), so currency rows align.
 */
@Composable
fun Money(
    value: Double,
    size: TextUnit = 15.sp,
    weight: FontWeight? = FontWeight.Bold,
    color: Color = Rx.ink,
    force2: Boolean = false,
    modifier: Modifier = Modifier,
) = Text(
    text = fmtTk(value, force2),
    modifier = modifier,
    color = color,
    fontSize = size,
    fontFamily = posMoneyFamily,
    fontWeight = weight,
    letterSpacing = (-0.01).em,
    textAlign = null,
    maxLines = 1,
    softWrap = false,
    style = TextStyle(fontFeatureSettings = "tnum"),
)

/** Whole-taka overload. */
@Composable
fun Money(
    value: Int,
    size: TextUnit = 15.sp,
    weight: FontWeight? = FontWeight.Bold,
    color: Color = Rx.ink,
    modifier: Modifier = Modifier,
) = Money(value.toDouble(), size, weight, color, force2 = false, modifier = modifier)

/**
 * The parameters form default chains, k to text to hint and dark to onDark to primary, so the last
 * name a caller passes in each chain wins. Only hint and primary are read. When primary is true,
 * the chip gets a translucent white fill and border with white text. Otherwise it gets a white
 * fill, an Rx.line2 border and Rx.ink2 text. An empty k still draws the padded, bordered box.
 */
@Composable
fun KHint(
    k: String = "",
    dark: Boolean = false,
    modifier: Modifier = Modifier,
    // The same settings under the names other callers use; a hint on a primary button is drawn dark.
    text: String = k,
    hint: String = text,
    onDark: Boolean = dark,
    primary: Boolean = onDark,
) = Box(
    modifier = modifier
        .clip(RoundedCornerShape(5.dp))
        .background(if (primary) Color.White.copy(alpha = 0.18f) else Color.White,
            RoundedCornerShape(5.dp))
        .border(1.dp,
            if (primary) Color.White.copy(alpha = 0.25f) else Rx.line2,
            RoundedCornerShape(5.dp))
        .padding(horizontal = 6.dp, vertical = 1.dp),
    contentAlignment = Alignment.Center,
) {
    // The hint uses FontFamily.Default and a fixed 11sp size rather than the POS font defaults
    // applied by Txt.
    Text(
        text = hint,
        color = if (primary) Color.White else Rx.ink2,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.02.em,
    )
}

/**
 * Keyboard-hint strip: one KHint+label per item.
 */
@Composable
fun Legend(items: List<Pair<String, String>>) = Row(
    horizontalArrangement = Arrangement.spacedBy(14.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // Each pair is destructured into key and label. An empty list gives an empty row.
    items.forEach { (k, label) ->
        LegendItem(k, label)
    }
}

/** A single key hint followed by its label. */
@Composable
fun LegendItem(k: String, label: String) = Row(
    horizontalArrangement = Arrangement.spacedBy(5.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // No dark flag is passed, so legend keys always use the light chip styling.
    KHint(k)
    // The label is held to one line, and Txt's default Clip overflow cuts any excess.
    Txt(label, color = Rx.ink3, size = 11.5.sp, maxLines = 1)
}

/**
 * Row that shows only WHOLE items: places items greedily left-to-right and
 * stops at the first one that would be clipped — no item ever renders
 * half-cut.
 */
@Composable
fun WholeItemsRow(
    spacing: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) = Layout(
    content = content,
    modifier = modifier,
    measurePolicy = remember(spacing) {
        // The policy is remembered with spacing as its key, so the same object is reused across
        // recompositions until spacing changes.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // The gap is converted to whole pixels once and used both when checking fit and
                // when placing.
                val gap = spacing.roundToPx()
                val placed = ArrayList<Placeable>()
                var x = 0
                for (m in measurables) {
                    // Each child is measured with no width bound and only the parent's max height,
                    // so its width is its natural width, not squeezed to fit.
                    val p = m.measure(Constraints(maxHeight = constraints.maxHeight))
                    // The fit test counts the gaps before each item but not a trailing gap. With
                    // maxWidth 100, gap 8 and widths 40, 40, 30, the first two fit (x ends at 96).
                    // The third needs 96 + 30 = 126, so it and every later child are dropped, even
                    // a narrower one that would fit.
                    if (x + p.width > constraints.maxWidth) break // stop at first partial
                    placed.add(p)
                    x += p.width + gap
                }
                // The row is as tall as its tallest placed child, or 0 when nothing fits.
                val h = placed.maxOfOrNull { it.height } ?: 0
                // The reported width is always the full maxWidth, whatever the placed items add up
                // to.
                return layout(constraints.maxWidth, h) {
                    var px = 0
                    placed.forEach { p ->
                        p.placeRelative(px, (h - p.height) / 2)
                        px += p.width + gap
                    }
                }
            }
        }
    },
)

/** Pill with a coloured dot (small/large). */
@Composable
fun Pill(
    tone: PillTone,
    text: String,
    small: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Each tone sets the dot, background and text colours in that order.
    val (dot, bg, fg) = when (tone) {
        PillTone.GREEN -> Triple(Rx.green, Rx.greenLt, Rx.greenDk)
        PillTone.GRAY -> Triple(Rx.ink3, Rx.paper, Rx.ink2)
        PillTone.RED -> Triple(Rx.red, Rx.redLt, Rx.red)
        PillTone.GOLD -> Triple(Rx.gold, Rx.goldLt, Rx.goldInk)
        PillTone.TERRA -> Triple(Rx.terra, Rx.terraLt, Rx.terraDk)
    }
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(bg, CircleShape)
            .padding(horizontal = if (small) 8.dp else 10.dp,
                vertical = if (small) 2.dp else 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot is a fixed 7dp circle in both sizes.
        Box(Modifier.size(7.dp).clip(CircleShape).background(dot))
        Txt(text, color = fg, size = if (small) 11.sp else 12.5.sp,
            weight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Outlined / filled tag (small/large). */
@Composable
fun Tag(
    text: String,
    tone: TagTone? = TagTone.NEUTRAL,
    small: Boolean = false,
    icon: String? = null,
    modifier: Modifier = Modifier,
) {
    // The tone may be null, and a null tone throws NoWhenBranchMatchedException. Callers must pass
    // a tone.
    val (bg, fg) = when (tone) {
        TagTone.NEUTRAL -> Rx.paper to Rx.ink2
        TagTone.GREEN -> Rx.greenLt to Rx.green
        TagTone.GOLD -> Rx.goldLt to Rx.goldInk
        TagTone.TERRA -> Rx.terraLt to Rx.terra
        TagTone.RED -> Rx.redLt to Rx.red
        TagTone.INFO -> Rx.infoLt to Rx.info
        TagTone.BRAND -> Rx.green to Rx.bg
        // OUTLINE has a transparent fill, so it relies on the border added below to remain
        // visible.
        TagTone.OUTLINE -> Color.Transparent to Rx.ink2
        null -> throw NoWhenBranchMatchedException()
    }
    val shape = CircleShape
    // The border is added only for OUTLINE, after the clip and before the background, and it
    // follows the same circle shape.
    Row(
        modifier = modifier
            .clip(shape)
            .let { if (tone == TagTone.OUTLINE) it.then(Modifier.border(1.dp, Rx.line2, shape)) else it.then(Modifier) }
            .background(bg, shape)
            .padding(horizontal = if (small) 7.dp else 9.dp,
                vertical = if (small) 2.dp else 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When icon is non-null, RxIcon is drawn before the text at 12dp in the same foreground
        // colour as the text.
        icon?.let { RxIcon(it, 12.dp, fg, 2.4f) }
        Txt(text, color = fg, size = if (small) 11.sp else 12.5.sp,
            weight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Field caption. */
@Composable
fun FieldLabel(text: String, modifier: Modifier = Modifier) = Txt(
    text = text,
    modifier = modifier,
    color = Rx.ink2,
    size = 12.sp,
    weight = FontWeight.Bold,
    letterSpacing = 0.02.em,
)

/**
 * Pill's colour `when` is used as an expression over this enum, so a new constant does not compile
 * until it gets a branch there.
 */
enum class PillTone { GREEN, GRAY, RED, GOLD, TERRA }

/**
 * Tag's colour `when` also lists every constant, so a new tone needs a matching colour pair.
 */
enum class TagTone { NEUTRAL, GREEN, GOLD, TERRA, RED, INFO, BRAND, OUTLINE }

/** A hairline along the bottom edge, drawn behind the content. */
fun Modifier.bottomBorder(color: Color, width: Dp = 1.dp): Modifier = drawBehind {
    // The line's centre is raised by half the stroke so the whole stroke stays inside the bounds.
    // With a height of 40px and a 2px width, y = 39 and the stroke covers 38 to 40.
    val y = size.height - width.toPx() / 2
    // The line spans the full width and is drawn behind content, so any child drawn over the
    // bottom edge covers it.
    drawLine(color, Offset(0f, y), Offset(size.width, y), width.toPx())
}
