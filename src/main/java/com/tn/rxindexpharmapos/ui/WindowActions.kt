package com.tn.rxindexpharmapos.ui

/**
 * Window-level actions (minimize, toggle maximize, close) that child composables can trigger.
 */
data class WindowActions(
    val minimize: () -> Unit = {},
    val toggleMaximize: () -> Unit = {},
    val close: () -> Unit = {},
)
