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
