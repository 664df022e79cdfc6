/*
 * Composition locals that give nested composables window actions, a title-bar wrapper and a global
 * key handler. Every default does nothing, so composables still run when no window provides
 * values.
 */
package com.tn.rxindexpharmapos.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.input.key.KeyEvent

val LocalWindowActions =
    staticCompositionLocalOf { WindowActions() }

/**
 * The default wrapper draws its content unchanged.
 */
val LocalDraggableTitleBar =
    staticCompositionLocalOf<@Composable (content: @Composable () -> Unit) -> Unit> {
        { content -> content() }
    }

/**
 * Global key interceptor. The default handler consumes no events.
 */
val LocalGlobalKeyHandler =
    staticCompositionLocalOf<MutableState<(KeyEvent) -> Boolean>> {
        // Wrapped in MutableState so the handler can be replaced without providing a new local.
        mutableStateOf({ false })
    }
