package com.tn.rxindexpharmapos.core.network

/**
 * Holds the access and refresh auth tokens.
 */
interface TokenStorage {
    fun load(): PersistedTokens
    /**
     * refresh may be null; access is always required.
     */
    fun save(access: String, refresh: String?)
    fun clear()
}
