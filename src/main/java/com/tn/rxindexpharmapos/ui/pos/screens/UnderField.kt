package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.max

/**
 * Places the popup under the anchor, shifted left and up by [inset] and kept horizontally inside the window.
 * If it doesn't fit below, it is placed above the anchor instead, never above the window's top.
 */
private class UnderField(private val inset: Int) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Example: left 10, inset 4, window 100, popup 120 gives a range of 0..max(0, -20), so x
        // is 0.
        val x = (anchorBounds.left - inset)
            .coerceIn(0, max(0, windowSize.width - popupContentSize.width))
        val below = anchorBounds.bottom - inset
        // When flipped above, adding the inset lets the popup's bottom overlap the anchor top by
        // inset.
        val y = if (below + popupContentSize.height <= windowSize.height) below
        else max(0, anchorBounds.top - popupContentSize.height + inset)
        return IntOffset(x, y)
    }
}
