package com.tn.rxindexpharmapos.core.network

/**
 * Factory: returns a DPAPI-backed storage on Windows and an
 * in-memory storage on every other JVM target.
 */
fun createTokenStorage(): TokenStorage =
    if (isWindows()) DpapiTokenStorage() else InMemoryTokenStorage()

private fun isWindows(): Boolean {
    // A missing os.name counts as non-Windows.
    val os = System.getProperty("os.name").orEmpty()
    return os.startsWith("Windows", ignoreCase = true)
}

internal fun encode(access: String, refresh: String?): String =
    // Line-based 2-field record: access token, newline, refresh token
    // (empty when there is none).
    "$access\n${refresh ?: ""}"

/**
 * Blank fields become null, so encode(a, null) reads back with a null refresh token.
 */
internal fun decode(blob: String): PersistedTokens {
    val nl = blob.indexOf('\n')
    return when {
        // With no newline, the whole blob is the access token.
        nl < 0 -> PersistedTokens(blob.ifBlank { null }, null)
        else -> PersistedTokens(
            access = blob.substring(0, nl).ifBlank { null },
            refresh = blob.substring(nl + 1).ifBlank { null }
        )
    }
}
