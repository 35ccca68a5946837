/*
 * Maps any exception to a Failure with code -1 and the localized network error text, dropping the
 * exception's details.
 */
package com.valmelor.global.gamesdk.proguard.api

import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.AppContextHolder

internal inline fun Exception.toNetworkError() = ApiResult.Failure(
    -1,
    AppContextHolder.getValue().getString(R.string.network_error)
)
