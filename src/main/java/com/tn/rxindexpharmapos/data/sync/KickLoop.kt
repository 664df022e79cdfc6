package com.tn.rxindexpharmapos.data.sync

import kotlinx.coroutines.flow.first

/**
 * Waits for kicks forever, one after another.
 */
suspend fun SyncEngine.kickLoop() {
    // No exit; only cancellation or an exception ends this loop.
    while (true) {
        kicks.first()
    }
}
