/*
 * Builds the modal overlay frame for the point-of-sale screens: a full-screen scrim, a centred
 * card of fixed width, a header row, and a helper that focuses a field. OverlayShell asks for key
 * focus on its card when it is first composed. Key events then pass through the card's key handler
 * before they reach its children. A tap on the scrim calls the dismiss callback, while taps on the
 * card are swallowed. OvHead draws a tinted icon tile, a title, an optional subtitle and a close
 * button for use inside the card.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.ui.components.IconBtn
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.theme.Rx
import kotlin.runCatching

/**
 * onDismiss and onKeyEvent default to onClose and onKey, so a caller may use either name; if both
 * of a pair are passed, onDismiss or onKeyEvent wins and the other goes unused.
 */
@Composable
fun OverlayShell(
    width: Dp,
    onClose: () -> Unit = {},
    onKey: (KeyEvent) -> Boolean = { false },
    // The same settings under the names other callers use.
    onDismiss: () -> Unit = onClose,
    onKeyEvent: (KeyEvent) -> Boolean = onKey,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Remembered so that the requester attached to the card stays the same across recompositions.
    val fr = remember { FocusRequester() }
    // Grab focus while open so key events reach the overlay.
    DisposableEffect(Unit) {
        // runCatching drops any exception from the focus request, so a failed grab leaves the
        // overlay shown without key focus rather than crashing it.
        runCatching { fr.requestFocus() }
        // Nothing needs releasing when the overlay leaves composition.
        onDispose { }
    }
    // Keyed on onDismiss so the tap detector restarts with the current callback rather than an old
    // one.
    Box(
        Modifier
            .fillMaxSize()
            .background(Rx.scrim)
            .pointerInput(onDismiss) { detectTapGestures { onDismiss() } },
        contentAlignment = Alignment.Center,
    ) {
        // Used with null indication and an empty onClick below, so a tap on the card shows no
        // ripple and runs nothing.
        val interaction = remember { MutableInteractionSource() }
        // focusRequester comes before focusTarget so the requester points at this node. A key
        // handler that returns true consumes the event, and one that returns false lets it go on
        // to the focused field.
        Column(
            Modifier
                .width(width)
                .clip(RoundedCornerShape(18.dp))
                .background(Rx.bg)
                .focusRequester(fr)
                .focusTarget()
                .onPreviewKeyEvent(onKeyEvent)            // capture pos keys while open
                .clickable(interactionSource = interaction, indication = null, onClick = {}) // ignore card taps
        ) { content() }
    }
}

@Composable
fun OvHead(
    icon: String = "",
    title: String,
    onClose: () -> Unit,
    sub: String? = null,
    terra: Boolean = false,
    gold: Boolean = false,
    // The same settings under the names other callers use; a loose head leaves more room round a long title.
    glyph: String = icon,
    subhead: String? = sub,
    loose: Boolean = false,
) {
    // Gold is checked before terra, so gold=true with terra=true gives goldLt and goldInk, and
    // neither flag gives the green pair.
    val iconBg = when { gold -> Rx.goldLt; terra -> Rx.terraLt; else -> Rx.greenLt }
    val iconFg = when { gold -> Rx.goldInk; terra -> Rx.terra; else -> Rx.green }
    Row(
        Modifier.fillMaxWidth().background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
            .padding(horizontal = 18.dp, vertical = if (loose) 18.dp else 15.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(iconBg), contentAlignment = Alignment.Center) {
            RxIcon(glyph, 20.dp, iconFg, 2.0f)
        }
        // weight(1f) takes the width left over, keeping the close button at the right edge.
        Column(Modifier.weight(1f)) {
            Txt(title, fontSize = 16.5.sp, fontWeight = FontWeight.ExtraBold)
            // subhead falls back to sub, and when both are null only the title shows.
            if (subhead != null) Txt(subhead, color = Rx.ink2, fontSize = 12.5.sp)
        }
        IconBtn("x", onClose, size = 34.dp, iconSize = 17.dp)
    }
}

/** Takes key focus for the field it sits on once shown (or once [key] changes), as ListRequestOverlay does. */
@Composable
fun autoFocus(key: Any? = Unit): Modifier {
    val fr = remember { FocusRequester() }
    // The request runs again each time key changes; with the default Unit it runs once, when the
    // field enters composition.
    LaunchedEffect(key) { runCatching { fr.requestFocus() } }
    // Focus only lands if this modifier is applied to a focusable element.
    return Modifier.focusRequester(fr)
}
