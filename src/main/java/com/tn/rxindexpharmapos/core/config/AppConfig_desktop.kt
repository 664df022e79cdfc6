package com.tn.rxindexpharmapos.core.config

/**
 * Base-URL override from the rxpos.baseUrl system property, else the RXPOS_BASE_URL
 * environment variable; blank values are ignored.
 */
fun systemBaseUrlOverride(): String? =
    (System.getProperty("rxpos.baseUrl")?.takeIf { it.isNotBlank() }
        ?: System.getenv("RXPOS_BASE_URL")?.takeIf { it.isNotBlank() })
