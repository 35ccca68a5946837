/*
 * Initializer with no dependencies that fetches the advertising ID on the IO dispatcher, logs it
 * with the time the lookup took, and stores it in AppCache.
 */
package com.valmelor.global.gamesdk.proguard.activation

import android.content.Context
import android.os.SystemClock
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.device.XkLog
import com.valmelor.globalsdk.util.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaidInitializer : Initializer {
    override suspend fun initialize(context: Context) {
        XkLog.debug("Start fetching GAID.")
        withContext(Dispatchers.IO) {
            try {
                val t1 = SystemClock.elapsedRealtime()
                val id = AdvertisingIdClient.getId(context)
                val t2 = SystemClock.elapsedRealtime()
                XkLog.debug("Fetched GAID: $id")
                XkLog.debug("Fetch GAID elapsed: ${t2 - t1} ms")
                AppCache.setGaid(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun dependencies(): List<Class<out Initializer>> {
        return emptyList()
    }
}
