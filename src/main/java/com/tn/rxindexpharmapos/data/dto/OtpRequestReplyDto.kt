/*
 * Holds the decoded reply to an OTP request; devCode defaults to null when absent.
 */
package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestReplyDto(
    val devCode: String? = null,
)
