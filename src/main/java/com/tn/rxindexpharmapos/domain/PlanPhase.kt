package com.tn.rxindexpharmapos.domain

/**
 * Where a store stands in the plan lifecycle.
 */
enum class PlanPhase {
    /** Active with plenty left (more than the warn window), or no end date. */
    OK,

    /** Inside the warn window — the plan is still running but ending soon. */
    ENDING,

    /** The server reports the subscription as expired. */
    ENDED,

    /** The plan has lapsed, but the offline grace window is still running. */
    OFFLINE_GRACE,

    /** The plan has lapsed and the offline grace window is spent. */
    OFFLINE_ENDED,
}
