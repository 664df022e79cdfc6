package com.tn.rxindexpharmapos.core.network

/**
 * The result of an API/auth call. `Success(data)` carries the DTO; `Failure(error)`
 * carries a single, ready-to-show [AppError].
 */
sealed interface ApiResult<out T> {
  data class Success<T>(val data: T) : ApiResult<T>
  /**
   * Typed as Nothing so one Failure fits any ApiResult<T>.
   */
  data class Failure(val error: AppError) : ApiResult<Nothing>
}

/**
 * Returns the same result, so onSuccess and onFailure chain together.
 */
inline fun <T> ApiResult<T>.onSuccess(block: (T) -> Unit): ApiResult<T> {
  if (this is ApiResult.Success) block(data); return this
}

inline fun <T> ApiResult<T>.onFailure(block: (AppError) -> Unit): ApiResult<T> {
  if (this is ApiResult.Failure) block(error); return this
}
