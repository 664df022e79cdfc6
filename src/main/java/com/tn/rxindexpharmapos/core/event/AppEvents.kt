/*
 * Holds one private shared flow with a one-slot extra buffer, which nothing in the class emits or
 * exposes.
 */
package com.tn.rxindexpharmapos.core.event

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Cross-screen, cross-layer domain events. */
class AppEvents {
    @Suppress("UNUSED_PARAMETER")
    private val reserved: SharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)
}
