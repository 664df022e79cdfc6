/*
 * Serializable feedback record whose appVersion defaults to a newly constructed DeviceInfoDto's
 * appVersion.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackDto(
    val id: String,
    val type: String,
    val message: String,
    val appVersion: String = DeviceInfoDto().appVersion
)
