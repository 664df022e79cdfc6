/*
 * Adds a suspending print helper to PosViewModel that passes composable content to sendToPrinter
 * and reports the outcome in a bilingual toast.
 */
package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.runtime.Composable
import com.tn.rxindexpharmapos.core.print.sendToPrinter
import com.tn.rxindexpharmapos.domain.tr

// --- প্রিন্টারে পাঠায়, ফলাফল টোস্টে জানায় ---
internal suspend fun PosViewModel.print(
    what: String,
    name: String,
    paper: String,
    openDrawer: Boolean,
    content: @Composable () -> Unit,
) {
    // Exceptions from sendToPrinter are caught here and shown as a toast, so they never reach the
    // caller.
    runCatching {
        sendToPrinter(name, paper, openDrawer, content)
    }.onSuccess {
        toast(tr("$what প্রিন্টারে পাঠানো হলো ✓", "$what sent to the printer ✓"))
    }.onFailure { toast(tr("প্রিন্ট হয়নি — ${it.bnReason()}", "Not printed — ${it.bnReason()}"), true) }
}
