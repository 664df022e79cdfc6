package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private object AuthGateTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures consumes each tap, keeping it from elements underneath even though
        // onTapped does nothing.
        detectTapGestures(onTap = { onTapped(it) })
    }
    private fun onTapped(offset: Offset) { /* Taps are consumed without any action. */ }
}
