/*
 * Compose input controls for a text field, a segmented selector and an on/off switch. None of them
 * holds its own value: the caller passes the current value, receives changes through a callback,
 * and must pass the new value back before anything on screen changes. PInput shares one
 * interaction source between its frame and the inner BasicTextField, so the frame's border can
 * follow the field's focus.
 */
package com.tn.rxindexpharmapos.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posFontFamily

/**
 * Thin wrapper around BasicTextField that renders the design's rounded white input with a
 * focus-aware green border.
 */
@Composable
fun PInput(
    value: String,
    onValueChange: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    fieldModifier: Modifier = Modifier,
    placeholder: String = "",
    textStyle: TextStyle = TextStyle(color = Rx.ink, fontSize = 14.5.sp, fontFamily = posFontFamily),
    contentPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
    singleLine: Boolean = true,
    interaction: MutableInteractionSource = remember { MutableInteractionSource() },
    visualTransformation: VisualTransformation = VisualTransformation.None,
    // focused draws the focus border regardless.
    focused: Boolean = false,
) {
    // Focus comes from the same source given to BasicTextField below, so the border turns Rx.green
    // whenever the field is focused. A caller that passes its own source can watch that focus too.
    val hasFocus by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // The caller's modifier is applied first, so its size or padding sits outside the styled
    // frame. The contentPadding comes last, which insets the text inside the 1.5dp border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White, shape)
            .border(1.5.dp, if (focused || hasFocus) Rx.green else Rx.line2, shape)
            .padding(contentPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The fieldModifier goes only on the editable field, while modifier goes on the outer
        // frame.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = singleLine,
            textStyle = textStyle,
            interactionSource = interaction,
            cursorBrush = SolidColor(Rx.green),
            visualTransformation = visualTransformation,
            modifier = fieldModifier.fillMaxWidth(),
            decorationBox = { inner ->
                if (value.isEmpty() && placeholder.isNotEmpty()) {
                    // The placeholder shows only while value is empty and placeholder is
                    // non-empty. It is drawn before inner(), so the cursor and typed text sit
                    // above it. Its size follows textStyle, so it matches the typed text.
                    Text(
                        text = placeholder,
                        color = Rx.ink3,
                        fontSize = textStyle.fontSize,
                        fontFamily = posFontFamily,
                    )
                }
                inner()
            },
        )
    }
}

/** Segmented pill selector. */
@Composable
fun Seg(
    options: List<SegOption>,
    value: String,
    onChange: (String) -> Unit = {},
    small: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The track has a 3dp inset with 2dp gaps between segments.
    Row(
        modifier
            .clip(RoundedCornerShape(11.dp))
            .background(Rx.paper2, RoundedCornerShape(11.dp))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // An option is selected when its id equals value. If no id matches, nothing is
        // highlighted; if two options share an id, both are highlighted.
        options.forEach { o ->
            val on = value == o.id
            val shape = RoundedCornerShape(8.dp)
            // The click lambda is remembered per onChange and option. Clicking the option that is
            // already selected still calls onChange with its id.
            Row(
                modifier = Modifier
                    .clip(shape)
                    .background(if (on) Color.White else Color.Transparent, shape)
                    .clickable(onClick = remember(onChange, o) { { onChange(o.id) } })
                    .padding(horizontal = if (small) 10.dp else 14.dp, vertical = if (small) 5.dp else 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Txt(
                    text = o.label,
                    color = if (on) Rx.ink else Rx.ink2,
                    fontSize = if (small) 12.5.sp else 14.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                )
                // The hint is placed after the label only when it is non-null.
                o.hint?.let { KHint(it) }
            }
        }
    }
}

/** One choice of a [Seg]: its id, label and an optional key hint. */
data class SegOption(val id: String, val label: String, val hint: String? = null)

/** Compact on/off toggle. */
@Composable
fun Switch(on: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier) {
    /**
     * The thumb offset runs from 3dp to 21dp. On a 42dp track, an 18dp thumb at 21dp ends at 39dp,
     * which leaves the same 3dp margin as the off position. A top inset of 3dp centres it in the
     * 24dp height (3 + 18 + 3).
     */
    val thumbX by animateDpAsState(if (on) 21.dp else 3.dp)
    /**
     * A click only reports !on. The thumb moves once the caller passes the flipped value back in.
     */
    Box(
        modifier
            .size(width = 42.dp, height = 24.dp)
            .clip(CircleShape)
            .background(if (on) Rx.green else Rx.line2, CircleShape)
            .clickable(enabled = enabled, onClick = remember(on, onChange) { { onChange(!on) } }),
    ) {
        // The thumb slides by changing its start padding rather than by an offset.
        Box(
            Modifier
                .padding(start = thumbX, top = 3.dp)
                .size(18.dp)
                .clip(CircleShape)
                .background(Color.White, CircleShape),
        )
    }
}
