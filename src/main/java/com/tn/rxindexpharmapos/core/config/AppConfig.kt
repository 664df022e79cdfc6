package com.tn.rxindexpharmapos.core.config

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * App-wide configuration.
 *
 * [baseUrl] is seeded from the rxpos.baseUrl system property or the RXPOS_BASE_URL
 * environment variable and otherwise falls back to production.
 *
 * It is a [StateFlow], so the target can be switched at runtime via [setBaseUrl].
 * [presets] lists labeled quick-access targets.
 */
object AppConfig {
    /** Local server on port 3100. */
    const val LOCAL_BASE_URL = "http://127.0.0.1:3100"
    const val PRODUCTION_BASE_URL = "https://api.example"
    const val PHONE_APP_URL = "https://play.google.com/store/apps/details?id=com.example.app"

    /** Labeled quick-access targets (local 3100 first). */
    val presets: List<ApiEnvironment> = listOf(
        ApiEnvironment("Local · 3100", LOCAL_BASE_URL),
        ApiEnvironment("Production", PRODUCTION_BASE_URL),
    )

    // Seeded from the system-property/env override (systemBaseUrlOverride), else production.
    private val _baseUrl = MutableStateFlow(
        (systemBaseUrlOverride() ?: PRODUCTION_BASE_URL).normalize(),
    )

    /** Current API base. Observe it to re-render; read .value to make an HTTP call. */
    val baseUrl: StateFlow<String> = _baseUrl

    /** Point the app at a different API (a preset or a typed custom host); blank input is ignored. */
    fun setBaseUrl(url: String) {
        // The system-property and environment override is read once, when AppConfig is first used;
        // after that only this setter changes the target.
        if (url.isNotBlank()) _baseUrl.value = url.normalize()
    }

    private fun String.normalize(): String = trim().trimEnd('/')
}
