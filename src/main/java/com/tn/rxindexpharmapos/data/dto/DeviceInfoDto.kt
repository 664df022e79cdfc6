/*
 * Serializable device description; fields missing from input decode to these defaults.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfoDto(val platform: String = "windows", val appVersion: String = "1.0.8")
