/*
 * Reports a one-time activation event to the server during startup initialization, keeping a
 * persisted flag so the request repeats until one call succeeds. Only a successful result sets the
 * flag and posts the activated UI action.
 */
package com.valmelor.global.gamesdk.proguard.activation

import android.content.Context
import com.valmelor.global.gamesdk.internal.ui.login.UiEvents
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.device.Prefs
import com.valmelor.global.gamesdk.proguard.device.XkLog

class ActivateReporter : Initializer {
    override fun dependencies(): List<Class<out Initializer>> = emptyList()

    override suspend fun initialize(context: Context) {
        XkLog.debug("Start report activate event.")

        // Once the flag reads true, initialize returns without any network call.
        if (Prefs.getBoolean(ACTIVATED_KEY)) {
            XkLog.debug("Activate event reported.")
            return
        }

        try {
            val result = ApiClient.apiService.activate().toResult()
            if (result is ApiResult.Success) {
                XkLog.debug("Report activate event success.")
                Prefs.putBoolean(ACTIVATED_KEY, true)

                // Tell the UI layer that activation has been reported.
                UiEvents.reportAction(UiEvents.ACTION_ACTIVATED)
            }
        } catch (e: Exception) {
            // A thrown call leaves the flag unset, so the next initialize tries again.
            e.printStackTrace()
        }
    }

    companion object {
        private const val ACTIVATED_KEY = "ACTIVATED"
    }
}
