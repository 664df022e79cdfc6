package com.tn.rxindexpharmapos

import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.rememberWindowState
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.resources.pharmabondhu_logo
import com.tn.rxindexpharmapos.ui.LocalDraggableTitleBar
import com.tn.rxindexpharmapos.ui.LocalGlobalKeyHandler
import com.tn.rxindexpharmapos.ui.LocalWindowActions
import com.tn.rxindexpharmapos.ui.WindowActions
import java.awt.Dimension
import org.jetbrains.compose.resources.painterResource

object `ComposableSingletons$MainKt` {
  internal val `lambda$406821749`: @Composable () -> Unit = {
    App()
  }
  internal val `lambda$-707013789`: @Composable ApplicationScope.() -> Unit = appScope@{
    val windowState = rememberWindowState(
      size = DpSize(1360.dp, 860.dp),
    )
    // Bridge to communicate with the active screen's keydown handler
    val globalKeyHandler = remember { mutableStateOf<(KeyEvent) -> Boolean>({ false }) }
    Window(
      onCloseRequest = ::exitApplication,
      state = windowState,
      title = "ফার্মাবন্ধু PharmaBondhu",
      icon = painterResource(Res.drawable.pharmabondhu_logo),
      undecorated = true,
      resizable = true,
      onPreviewKeyEvent = { key -> globalKeyHandler.value(key) },
    ) {
      // Keeps the layout from shrinking below 1100x720; the 1360x860 starting size can be reduced
      // only this far.
      window.minimumSize = Dimension(1100, 720)
      // Keyed on windowState so the same lambda is reused across recompositions.
      val onMinimize = remember(windowState) {
        { windowState.isMinimized = true }
      }
      val onToggleMaximize = remember(windowState) {
        {
          windowState.placement = if (windowState.placement == WindowPlacement.Maximized) WindowPlacement.Floating else WindowPlacement.Maximized
        }
      }
      val onClose = remember(this@appScope) {
        this@appScope::exitApplication
      }
      val actions = WindowActions(
        onMinimize = onMinimize,
        onToggleMaximize = onToggleMaximize,
        onClose = onClose,
      )
      CompositionLocalProvider(
        LocalWindowActions provides actions,
        LocalDraggableTitleBar provides { content ->
          WindowDraggableArea {
            content()
          }
        },
        LocalGlobalKeyHandler provides globalKeyHandler,
        content = `ComposableSingletons$MainKt`.`lambda$406821749`,
      )
    }
  }
}
