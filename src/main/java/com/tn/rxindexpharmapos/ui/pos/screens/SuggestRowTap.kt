package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** One gesture on a suggest row: on the first press, runs the current pick action. */
private class SuggestRowTap(private val pick: State<() -> Unit>) : suspend AwaitPointerEventScope.() -> Unit {
    /**
     * Fires on the press, not on release, and runs whatever pick holds at that moment.
     */
    override suspend fun invoke(scope: AwaitPointerEventScope) {
        scope.awaitFirstDown()
        pick.value()
    }
}
