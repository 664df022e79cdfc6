package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.core.util.nowMillis
import kotlin.time.TimeSource

/** "Now" for plan timing. Starts from the wall clock, can be reset to a
 *  server time, then advances on a monotonic clock, so wall-clock changes in
 *  between don't move it. */
class PlanClock(
    private val wall: () -> Long = { nowMillis() },
    private val mono: TimeSource = TimeSource.Monotonic,
) {
    private var base = wall()
    private var mark = mono.markNow()

    /** Start from a kept server time or the wall clock, whichever is later. */
    fun start(kept: Long?) {
        // A null kept time falls back to the wall clock. If kept is 1000 and wall is 900, base is
        // 1000, so a wall clock that is behind never moves now() back past a kept server time.
        base = maxOf(kept ?: 0L, wall())
        mark = mono.markNow()
    }

    /** A fresh server-dated base: set, not max — the server clock is the source. */
    fun server(ms: Long) {
        base = ms
        mark = mono.markNow()
    }

    // Only monotonic time since the last reset is added, so wall-clock edits do not shift it.
    fun now(): Long = base + mark.elapsedNow().inWholeMilliseconds
}
