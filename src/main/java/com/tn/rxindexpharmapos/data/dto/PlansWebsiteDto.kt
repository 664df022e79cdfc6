/*
 * Serializable website status whose live flag decodes as false when the field is absent.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlansWebsiteDto(
    val live: Boolean = false,
)
