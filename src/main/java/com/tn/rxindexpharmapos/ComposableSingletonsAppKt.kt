package com.tn.rxindexpharmapos

import androidx.compose.runtime.Composable
import com.tn.rxindexpharmapos.ui.pos.PosApp
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.PharmaPosTheme
import org.koin.compose.koinInject

object `ComposableSingletons$AppKt` {
  internal val `lambda$382533645`: @Composable () -> Unit = {
    val vm = koinInject<PosViewModel>()
    PosApp(vm)
  }
  /**
   * Applies PharmaPosTheme around the POS screen, so the view model is injected and PosApp is
   * drawn inside the theme.
   */
  internal val `lambda$-596389396`: @Composable () -> Unit = {
    PharmaPosTheme(`ComposableSingletons$AppKt`.`lambda$382533645`)
  }
}
