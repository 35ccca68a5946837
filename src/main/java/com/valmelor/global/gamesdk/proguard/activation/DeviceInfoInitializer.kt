/*
 * Initializer with no dependencies that fetches the device user agent and writes it to the debug
 * log. A null result is skipped, and nothing is stored.
 */
package com.valmelor.global.gamesdk.proguard.activation

import android.content.Context
import com.valmelor.global.gamesdk.proguard.device.DeviceInfo
import com.valmelor.global.gamesdk.proguard.device.XkLog

class DeviceInfoInitializer : Initializer {
    override suspend fun initialize(context: Context) {
        XkLog.debug("Start fetching device info.")
        DeviceInfo.getUserAgent(context)?.let {
            XkLog.debug(it)
        }
    }

    override fun dependencies(): List<Class<out Initializer>> {
        return emptyList()
    }
}
