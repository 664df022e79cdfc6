/*
 * Shared Json settings: unknown keys are skipped on read, and default values are always written.
 */
package com.tn.rxindexpharmapos.core.network

import kotlinx.serialization.json.Json

/** The one Json the app reads and writes with: server replies, sync payloads, kept rows. */
val appJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
