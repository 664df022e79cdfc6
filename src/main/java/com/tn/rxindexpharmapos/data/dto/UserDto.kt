/*
 * Serializable user record in which only id and phone are required.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: String,
    val phone: String,
    val name: String? = null,
    val role: String? = null,
)
