package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.core.print.kickDrawer
import com.tn.rxindexpharmapos.domain.tr

/**
 * Fires a drawer-kick pulse to the named printer and reports the outcome
 * as a toast, with the failure reason on error.
 */
suspend fun PosViewModel.testDrawerKick(printerName: String) {
    // Any failure from the kick is captured here, so the outcome is only ever reported by toast.
    val problem = runCatching { kickDrawer(printerName) }.exceptionOrNull()
    if (problem == null) {
        toast(tr("ড্রয়ার খোলার সংকেত পাঠানো হলো ✓", "The signal to open the drawer was sent ✓"))
    }
    // On failure the toast carries the reason text.
    problem?.let { toast(tr("ড্রয়ার খোলা যায়নি — ${it.bnReason()}", "The drawer could not be opened — ${it.bnReason()}"), true) }
}
