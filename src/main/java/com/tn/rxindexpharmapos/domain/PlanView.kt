package com.tn.rxindexpharmapos.domain

/**
 * A subscription plus where it stands right now.
 * [daysLeft] counts the days until the plan ends (0 once it has lapsed);
 * [offlineDaysLeft] is set while the offline grace is running.
 */
data class PlanView(
    val phase: PlanPhase,
    val trial: Boolean,
    /** ends_at as epoch-millis, or null for a sub with no end date. */
    val endsAt: Long?,
    val daysLeft: Int? = null,
    val offlineDaysLeft: Int? = null,
) {
    /** True once the plan is ended or offline-ended. */
    val locked: Boolean get() = phase == PlanPhase.ENDED || phase == PlanPhase.OFFLINE_ENDED

    /**
     * A key that changes whenever a notice should be (re-)surfaced; null when
     * there is nothing to notice.
     */
    val noticeKey: String? get() = when (phase) {
        PlanPhase.OK -> null
        // The day count is part of the key, so the notice resurfaces each time it drops.
        PlanPhase.ENDING -> "E|$endsAt|$daysLeft"
        // Likewise for each grace day.
        PlanPhase.OFFLINE_GRACE -> "G|$endsAt|$offlineDaysLeft"
        // No count here, so this is shown once per end date and phase.
        PlanPhase.ENDED -> "X|$endsAt"
        PlanPhase.OFFLINE_ENDED -> "O|$endsAt"
    }
}
