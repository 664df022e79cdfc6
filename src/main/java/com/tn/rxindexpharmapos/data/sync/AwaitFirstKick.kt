package com.tn.rxindexpharmapos.data.sync

import kotlinx.coroutines.flow.first

/** Suspends until the first kick has been emitted. */
suspend fun SyncEngine.awaitFirstKick() {
    // Returns once kicks emits a value; the value is discarded.
    kicks.first()
}
