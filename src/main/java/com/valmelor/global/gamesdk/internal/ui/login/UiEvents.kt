/*
 * Sends numbered UI action codes to the tracking endpoint in the background.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import com.valmelor.global.gamesdk.proguard.api.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object UiEvents {

    const val ACTION_ACTIVATED = 1001
    const val ACTION_LOGIN_MODE_SHOWN = 1002
    const val ACTION_LOGIN_MODE_CLOSED = 1003

    const val ACTION_THIRD_PARTY_LOGIN_FAILED = 1004

    fun reportAction(action: Int, message: String? = null): Job {
        // GlobalScope keeps the report running after the calling screen is gone, and the returned
        // Job lets callers wait on it.
        return GlobalScope.launch {
            try {
                // A null message is sent as "Nothing", and failures are only printed.
                ApiClient.apiService.trackEvent(action, message ?: "Nothing")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
