package com.tn.rxindexpharmapos.core.util

import kotlin.time.Instant

fun isoToMillis(iso: String?): Long? {
    // Blank or unparseable input gives null instead of throwing.
    if (iso.isNullOrBlank()) return null
    return runCatching { Instant.parse(iso).toEpochMilliseconds() }.getOrNull()
}
