/*
 * Converts ISO-8601 text to epoch milliseconds, and gives the epoch milliseconds of local midnight
 * a set number of days back.
 */
package com.tn.rxindexpharmapos.core.util

import kotlin.time.Instant

fun isoToMillis(iso: String?): Long? {
    if (iso.isNullOrBlank()) return null
    // Text that fails to parse yields null instead of throwing.
    return runCatching { Instant.parse(iso).toEpochMilliseconds() }.getOrNull()
}

/** Local midnight [daysAgo] days back (0 = today, -1 = tomorrow). */
fun dayStartMillis(daysAgo: Int): Long =
    java.time.LocalDate.now().minusDays(daysAgo.toLong())
        .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
