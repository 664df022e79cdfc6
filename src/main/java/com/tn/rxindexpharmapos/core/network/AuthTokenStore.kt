/*
 * Holds the access and refresh tokens in memory, seeded once from a TokenStorage at construction,
 * and writes each change back to that storage. The access token is exposed as a StateFlow, and a
 * login flag derived from it is kept up to date eagerly in the store's own scope. clear also
 * records why the session ended and the PC limit given with it.
 */
package com.tn.rxindexpharmapos.core.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class AuthTokenStore(private val storage: TokenStorage) {
    private val scope = CoroutineScope(SupervisorJob())
    private val initial = storage.load()

    private val _token = MutableStateFlow<String?>(initial.access)
    val token: StateFlow<String?> = _token

    @Volatile
    var refreshToken: String? = initial.refresh
        private set

    val isLoggedIn: StateFlow<Boolean> = _token
        .map { it != null }
        .stateIn(scope, SharingStarted.Eagerly, _token.value != null)

    val current: String?
        get() = _token.value

    /** Why the last session was dropped, or null. */
    @Volatile
    var lostReason: String? = null
        private set

    /** PC limit reported when the last session was dropped, or null. */
    @Volatile
    var lostPcLimit: Int? = null
        private set

    fun set(access: String, refresh: String?) {
        _token.value = access
        // A null refresh keeps the earlier refresh token, and the saved pair then uses that kept
        // value.
        if (refresh != null) refreshToken = refresh
        storage.save(access, refreshToken)
    }

    fun clear(reason: String? = null, pcLimit: Int? = null) {
        lostReason = reason
        lostPcLimit = pcLimit
        _token.value = null
        refreshToken = null
        storage.clear()
    }
}
