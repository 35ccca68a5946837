/*
 * Outcome of a call: either its payload, or a failure code with a message.
 */
package com.valmelor.global.gamesdk.proguard.api

sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()

    class Failure(val code: Int, val error: String) : ApiResult<Nothing>()
}
