/*
 * Converts an ApiResponse into an ApiResult, choosing Success only when the server code is 0.
 */
package com.valmelor.global.gamesdk.proguard.api

/**
 * On failure the server code and error text are kept and data is dropped.
 */
inline fun <T> ApiResponse<T>.toResult(): ApiResult<T> {
    return if (isSuccess) {
        ApiResult.Success(data)
    } else {
        ApiResult.Failure(code, error)
    }
}
