/*
 * String constants listing the accepted values for an OTP request's purpose.
 */
package com.tn.rxindexpharmapos.data.dto

/**
 * Values for [OtpRequestDto.purpose].
 */
object OtpPurpose {
    const val SIGNUP = "SIGNUP"
    const val LOGIN = "LOGIN"
}
