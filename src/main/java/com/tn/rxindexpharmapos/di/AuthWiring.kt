/*
 * Creating this object sets the guard's refresher to a lambda that calls the repository's refresh.
 */
package com.tn.rxindexpharmapos.di

import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.data.repository.AuthRepository

/**
 * Wires [ApiGuard]'s refresh callback to [AuthRepository.refresh].
 */
class AuthWiring(guard: ApiGuard, auth: AuthRepository) {
    init {
        guard.refresher = { auth.refresh() }
    }
}
