package com.tn.rxindexpharmapos.core.network

/**
 * Returns the same result, so onSuccess and onFailure chain together.
 */
inline fun <T> ApiResult<T>.onSuccess(block: (T) -> Unit): ApiResult<T> {
  if (this is ApiResult.Success) block(data); return this
}

inline fun <T> ApiResult<T>.onFailure(block: (AppError) -> Unit): ApiResult<T> {
  if (this is ApiResult.Failure) block(error); return this
}
