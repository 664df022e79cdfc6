/*
 * Builds 26-character identifiers: ten characters carry the millisecond timestamp and sixteen are
 * random, all drawn from a 32-symbol alphabet.
 */
package com.tn.rxindexpharmapos.core.util

import kotlin.random.Random
import kotlin.time.Clock

/** Crockford-base32 ULID: [0-9A-HJKMNP-TV-Z]{26}. */
object Ulid {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    fun new(now: Long = nowMillis()): String {
        val buf = CharArray(26)
        var ts = now
        // Fills from the end, five bits per character, so the most significant bits come first.
        for (i in 9 downTo 0) { buf[i] = ALPHABET[(ts and 0x1F).toInt()]; ts = ts ushr 5 }
        for (i in 10 until 26) buf[i] = ALPHABET[Random.nextInt(32)]
        return buf.concatToString()
    }
}

fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()
