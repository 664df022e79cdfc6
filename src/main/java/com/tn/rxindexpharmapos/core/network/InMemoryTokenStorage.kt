/*
 * Keeps the token pair in two fields, so load returns whatever was last saved and clear resets
 * both to null, with nothing kept past the process.
 */
package com.tn.rxindexpharmapos.core.network

/** Keeps tokens only for the process lifetime. */
internal class InMemoryTokenStorage : TokenStorage {
    private var access: String? = null
    private var refresh: String? = null

    override fun load(): PersistedTokens = PersistedTokens(access, refresh)

    override fun save(access: String, refresh: String?) {
        this.access = access
        this.refresh = refresh
    }

    override fun clear() {
        access = null
        refresh = null
    }
}
