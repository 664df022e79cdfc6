package com.tn.rxindexpharmapos.core.util

/**
 * Plain holder; no field is range-checked here.
 */
data class LocalParts(val year: Int, val month: Int, val day: Int, val hour: Int, val minute: Int, val dayOfWeek: Int)

/** [ms] in this computer's time zone; dayOfWeek runs 1 (Monday) to 7 (Sunday). */
fun localParts(ms: Long): LocalParts {
    val t = java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneId.systemDefault())
    return LocalParts(t.year, t.monthValue, t.dayOfMonth, t.hour, t.minute, t.dayOfWeek.value)
}
