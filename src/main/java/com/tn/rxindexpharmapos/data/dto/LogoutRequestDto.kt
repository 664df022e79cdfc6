/*
 * Serializable request body that carries a single refresh token string.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LogoutRequestDto(val refreshToken: String)
