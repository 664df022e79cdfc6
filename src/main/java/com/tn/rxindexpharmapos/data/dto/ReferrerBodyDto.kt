/*
 * Serializable body with one required phone string, which has no default value.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReferrerBodyDto(val phone: String)
