package com.valmelor.global.gamesdk.proguard.api

import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.AppContextHolder

/**
 * Every exception maps to code -1 and the same localized network-error text.
 */
inline fun Exception.toResult() = ApiResult.Failure(
    -1,
    AppContextHolder.value.getString(R.string.network_error)
)
