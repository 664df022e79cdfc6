package com.tn.rxindexpharmapos

import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.resources.pharmabondhu_logo
import com.tn.rxindexpharmapos.ui.LocalDraggableTitleBar
import com.tn.rxindexpharmapos.ui.LocalGlobalKeyHandler
import com.tn.rxindexpharmapos.ui.LocalWindowActions
import com.tn.rxindexpharmapos.ui.WindowActions
import java.awt.Dimension
import java.io.File
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import java.time.Instant
import javax.swing.JOptionPane
import org.jetbrains.compose.resources.painterResource

// Per-user app-data directory: LOCALAPPDATA when set and not blank, otherwise user.home.
private val dataDir: File = run {
    val localAppData = System.getenv("LOCALAPPDATA")
    val base = if (!localAppData.isNullOrBlank()) localAppData else System.getProperty("user.home")
    File(base, "rxIndexPharmaPos")
}

// Held for the whole process lifetime so a second launch can detect the first instance.
private var instanceLock: FileChannel? = null

// Only the first instance gets the lock on app.lock; a second launch finds it held and returns false.
private fun firstInstance(): Boolean {
    dataDir.mkdirs()
    val channel = runCatching {
        FileChannel.open(File(dataDir, "app.lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
    }.getOrNull() ?: return true // can't open lock → don't block; fail open
    // tryLock returns null when another process holds the lock; an exception is caught and treated
    // the same way, as an instance already running.
    val lock = runCatching { channel.tryLock() }.getOrNull()
    if (lock == null) { runCatching { channel.close() }; return false }
    instanceLock = channel // keep open/locked for the process lifetime
    return true
}

private fun runApp() = application {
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
      val onClose = remember(this@application) {
        this@application::exitApplication
      }
      val actions = WindowActions(
        minimize = onMinimize,
        toggleMaximize = onToggleMaximize,
        close = onClose,
      )
      CompositionLocalProvider(
        LocalWindowActions provides actions,
        LocalDraggableTitleBar provides { content ->
          WindowDraggableArea {
            content()
          }
        },
        LocalGlobalKeyHandler provides globalKeyHandler,
        content = { App() },
      )
    }
}

fun main() {
    // Only one instance may run; a second launch tells the user and exits.
    if (!firstInstance()) {
        JOptionPane.showMessageDialog(
            null,
            "PharmaBondhu is already open — look in the taskbar.\nফার্মাবন্ধু আগে থেকেই খোলা আছে — টাস্কবারে দেখুন।",
            "PharmaBondhu",
            JOptionPane.INFORMATION_MESSAGE,
        )
        // Returns before the crash handler or any window exists, so a second launch opens no
        // window.
        return
    }

    // Append unhandled crashes to crash.log in the data directory.
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
        runCatching {
            // Write failures are swallowed so the handler itself never throws; the trace still
            // goes to stderr below.
            File(dataDir, "crash.log")
                .appendText("${Instant.now()} [${t.name}] ${e.stackTraceToString()}\n")
        }
        e.printStackTrace()
    }
    runApp()
}
