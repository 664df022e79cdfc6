/*
 * Provides the button and chip composables for the POS screens. Btn turns a BtnKind into a
 * BtnColors set and a BtnSize into font size, corner radius and padding. It then draws a clipped
 * Row whose fill and scale follow the pressed state of its own interaction source. IconBtn is a
 * fixed square icon tile and Chip is a toggle-styled label; neither of them animates on press. All
 * three take their colours from Rx, and the text uses posFontFamily.
 */
package com.tn.rxindexpharmapos.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posFontFamily

/**
 * Flat, solid color-block button. On press it dips to the darker shade and
 * shrinks slightly. `label` renders via [BtnText]; `content`, when given,
 * is shown instead of `label`.
 */
@Composable
fun Btn(
    kind: BtnKind = BtnKind.PRIMARY,
    size: BtnSize = BtnSize.MD,
    icon: String? = null,
    iconRight: String? = null,
    enabled: Boolean = true,
    full: Boolean = false,
    modifier: Modifier = Modifier,
    label: String? = null,
    contentPadding: PaddingValues? = null,
    disabledAlpha: Float = 0.4f,
    // iconOnly leaves the label out.
    iconOnly: Boolean = false,
    onClick: () -> Unit,
    content: (@Composable RowScope.() -> Unit)? = null,
) {
    // The same source is passed to clickable below, which is what makes pressed change; remember
    // keeps it across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Animates between 1 and 0.97 while held. It is applied in graphicsLayer, so the measured size
    // stays the same and neighbouring items do not move.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f)

    // SECONDARY is the only kind with a border; DANGER and DARK use literal darker colours for
    // their pressed fill.
    val colors = when (kind) {
        BtnKind.PRIMARY -> BtnColors(Rx.green, Rx.greenDk, Color.White)
        BtnKind.ACCENT -> BtnColors(Rx.terra, Rx.terraDk, Color.White)
        BtnKind.SECONDARY -> BtnColors(Rx.card, Rx.paper, Rx.ink, border = Rx.line2)
        BtnKind.QUIET -> BtnColors(Rx.greenLt, Rx.green100, Rx.green)
        BtnKind.GHOST -> BtnColors(Color.Transparent, Rx.greenLt, Rx.green)
        BtnKind.DANGER -> BtnColors(Rx.red, Color(0xFF8B1E17), Color.White)
        BtnKind.DARK -> BtnColors(Rx.ink, Color(0xFF11160F), Rx.bg)
    }
    // Icons are sized from this value as fs + 3 dp, so an MD button gets 18 dp icons.
    val fs = when (size) { BtnSize.SM -> 14; BtnSize.MD -> 15; BtnSize.LG -> 17 }
    val radius = when (size) { BtnSize.SM -> 10; BtnSize.MD -> 13; BtnSize.LG -> 14 }
    // A non-null contentPadding replaces the size-based padding entirely; it is not added to it.
    val pad = contentPadding ?: when (size) {
        BtnSize.SM -> PaddingValues(horizontal = 14.dp, vertical = 9.dp)
        BtnSize.MD -> PaddingValues(horizontal = 18.dp, vertical = 13.dp)
        BtnSize.LG -> PaddingValues(horizontal = 22.dp, vertical = 16.dp)
    }
    val shape = RoundedCornerShape(radius.dp)
    // The fill switches at once while the scale animates, and with indication = null this colour
    // swap is the only press feedback.
    val bg = if (pressed) colors.pressBg else colors.bg
    val borderMod = if (colors.border != null) {
        Modifier.border(1.5.dp, colors.border, shape)
    } else Modifier

    // The modifier order matters here. graphicsLayer comes first so that scale and alpha cover the
    // border, fill and children. clip precedes background and clickable so both follow the rounded
    // shape. padding comes last, so the padded area is still filled and clickable.
    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale; scaleY = scale
                // When disabled the button only fades; clicks are blocked by clickable's enabled
                // flag, not by the alpha.
                alpha = if (enabled) 1f else disabledAlpha
            }
            .then(if (full) Modifier.fillMaxWidth() else Modifier)
            .clip(shape)
            .then(borderMod)
            .background(bg, shape)
            .clickable(interaction, indication = null, enabled = enabled, onClick = onClick)
            .padding(pad),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        if (icon != null) RxIcon(icon, (fs + 3).dp, colors.fg, 2f)
        // content wins over label, so iconOnly only matters when content is null; with iconOnly
        // set and no content, only the icons are shown.
        if (content != null) content()
        else if (label != null && !iconOnly) BtnText(label, fs, colors.fg)
        if (iconRight != null) RxIcon(iconRight, (fs + 3).dp, colors.fg, 2f)
    }
}

/**
 * The defaults of 17 sp and white match an LG button of a kind with a white foreground, such as
 * PRIMARY.
 */
@Composable
fun BtnText(text: String, fs: Int = 17, color: Color = Color.White) {
    Text(text, color = color, fontSize = fs.sp, fontWeight = FontWeight.Bold,
        fontFamily = posFontFamily, textAlign = TextAlign.Center)
}

/**
 * A square of the given size with 12 dp corners; unlike Btn, it keeps clickable's default
 * indication.
 */
@Composable
fun IconBtn(
    name: String,
    onClick: () -> Unit,
    size: Dp = 40.dp,
    iconSize: Dp = 22.dp,
    bg: Color = Rx.paper,
    color: Color = Rx.ink2,
    sw: Float = 1.75f,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(bg, shape)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) { RxIcon(name, iconSize, color, sw) }
}

/**
 * The when in Btn is exhaustive, so adding a kind needs a matching BtnColors entry there.
 */
enum class BtnKind { PRIMARY, ACCENT, SECONDARY, QUIET, GHOST, DANGER, DARK }

enum class BtnSize { SM, MD, LG }

/** A button kind's fill, pressed fill, text colour and optional border. */
data class BtnColors(val bg: Color, val pressBg: Color, val fg: Color, val border: Color? = null)

/**
 * Only TERRA changes the accent; every other tone falls back to green.
 */
enum class ChipTone { GREEN, TERRA }

/** Filter chip — solid fill when active, green (or terra) accent. */
@Composable
fun Chip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
    small: Boolean = false,
    tone: ChipTone = ChipTone.GREEN,
    modifier: Modifier = Modifier,
) {
    val accent = if (tone == ChipTone.TERRA) Rx.terra else Rx.green
    val shape = RoundedCornerShape(if (small) 10.dp else 12.dp)
    // When active, the border takes the accent colour like the fill; when inactive, it shows line2
    // on the card colour.
    Row(
        modifier = modifier
            .clip(shape)
            .border(1.5.dp, if (active) accent else Rx.line2, shape)
            .background(if (active) accent else Rx.card, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = if (small) 12.dp else 16.dp, vertical = if (small) 7.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Text turns white on the accent fill when active and stays ink otherwise.
        Text(label, color = if (active) Color.White else Rx.ink,
            fontSize = if (small) 13.sp else 15.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = posFontFamily)
    }
}
