package com.tn.rxindexpharmapos.core.network

/**
 * Every error the app can surface, as one closed sealed hierarchy. [message] is
 * the text shown to the user.
 */
sealed class AppError(val message: String) {
  /** Transport-level: the server can't be reached. */
  data object Network : AppError("Can't reach the server. Check your connection and try again.")

  /** The session is gone; the user has to sign in again. */
  data class Unauthorized(val reason: String? = null, val pcLimit: Int? = null) :
    AppError("Your session has expired. Please sign in again.")

  /** Failure reported by the server, with its [code], an optional [reason] and retry hint. */
  data class Server(
    val code: Int,
    val msg: String,
    val reason: String? = null,
    val retryAfter: Int? = null,
  ) : AppError(msg)

  /** Per-field validation errors, with an optional [seq] and [reason]. */
  data class Validation(
    val fieldErrors: Map<String, String>,
    val msg: String,
    val seq: Long? = null,
    val reason: String? = null,
  ) : AppError(msg)

  /** Fallback for anything unrecognised. */
  data class Unknown(val msg: String) : AppError(msg)
}
