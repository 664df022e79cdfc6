package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.tn.rxindexpharmapos.ui.components.bottomBorder
import com.tn.rxindexpharmapos.ui.theme.Rx

@Composable
private fun SuggestPopup(
    width: Dp,
    keys: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val inset = 8.dp
    val shape = RoundedCornerShape(12.dp)
    // The position provider works in pixels, so the dp inset is converted with the current
    // density.
    val offset = with(LocalDensity.current) { inset.roundToPx() }
    // Non-focusable popup placed under its field.
    Popup(
        popupPositionProvider =
            UnderField(
                offset,
            ),
        properties =
            androidx.compose.ui.window
                .PopupProperties(focusable = false),
    ) {
        androidx.compose.foundation.layout.Column(
            Modifier
                .width(width)
                .clip(shape)
                .background(Color.White)
                .shadow(14.dp, shape),
            content = content,
        )
    }
}

@Composable
private fun SuggestRow(
    hi: Boolean,
    last: Boolean,
    onPick: () -> Unit,
    newItem: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // The pointer handler is keyed on Unit and never restarts, so it reads onPick through this
    // state to call the latest callback rather than the one from first composition.
    val pick by androidx.compose.runtime.rememberUpdatedState(onPick)
    val src =
        androidx.compose.runtime.remember {
            androidx.compose.foundation.interaction
                .MutableInteractionSource()
        }
    val hovered by src.collectIsHoveredAsState()
    // Keyboard highlight takes priority over mouse hover, and a highlighted new-item row gets its
    // own tint.
    val bg =
        when {
            hi && newItem -> Rx.terraLt
            hi -> Rx.greenLt
            hovered -> Rx.paper
            else -> Color.White
        }
    Row(
        Modifier
            .fillMaxWidth()
            .background(bg)
            .then(if (last) Modifier else Modifier.bottomBorder(Rx.line))
            .hoverable(src)
            .pointerInput(Unit) {
                // Pick as soon as the row is pressed.
                awaitEachGesture {
                    // Fires on press rather than release, and still fires when another handler has
                    // already consumed the down event.
                    awaitFirstDown(requireUnconsumed = false)
                    pick()
                }
            }
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
