/*
 * Token pair as read from or written to a TokenStorage; either value may be null.
 */
package com.tn.rxindexpharmapos.core.network

data class PersistedTokens(val access: String?, val refresh: String?)
