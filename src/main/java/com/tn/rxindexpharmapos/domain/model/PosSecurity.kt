/*
 * Holds the security settings: PIN (defaulting to DEFAULT_PIN), a 7-day window and a 500 PIN
 * threshold.
 */
package com.tn.rxindexpharmapos.domain.model

data class PosSecurity(
    val pin: String = DEFAULT_PIN,
    val windowDays: Int = 7,
    val pinThreshold: Int = 500,
)
