package com.tn.rxindexpharmapos.domain.model

/**
 * Parse with of(), which never throws, unlike valueOf on unknown text.
 */
enum class SubStatus {
    TRIAL, ACTIVE, EXPIRED;

    companion object {
        /** Parses a status case-insensitively; null or unknown values map to TRIAL. */
        fun of(raw: String?): SubStatus = when (raw?.uppercase()) {
            "ACTIVE" -> ACTIVE
            "EXPIRED" -> EXPIRED
            else -> TRIAL
        }
    }
}
