/*
 * Supplies device identifiers and descriptive strings. The user agent and Android ID are looked up
 * in memory first, then in Prefs, and only then from the system. A freshly fetched value is
 * written to both layers.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import androidx.annotation.UiThread

object DeviceInfo {
    private const val USER_AGENT_KEY = "USER_AGENT"
    private const val ANDROID_ID_KEY = "ANDROID_ID"

    private var cachedUserAgent: String? = null
    private var cachedAndroidId: String? = null

    /**
     * The WebView used to read the user agent has to be created here on the UI thread. It is
     * destroyed as soon as the string has been read.
     */
    @UiThread
    fun getUserAgent(context: Context): String? {
        return cachedUserAgent ?: Prefs.getString(USER_AGENT_KEY) ?: run {
            var userAgent: String? = null
            try {
                val webView = WebView(context)
                userAgent = webView.settings.userAgentString
                webView.destroy()
            } catch (e: Exception) {
                // 忽略异常
            }
            // If creating the WebView failed, userAgent stays null, nothing is stored, and null is
            // returned, so a later call tries again.
            userAgent?.also {
                // 持久化到 SharedPreferences
                Prefs.putString(USER_AGENT_KEY, it)
                cachedUserAgent = it
            }
        }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        return cachedAndroidId ?: Prefs.getString(ANDROID_ID_KEY) ?: run {
            // 首次获取时查询系统并持久化
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).also {
                Prefs.putString(ANDROID_ID_KEY, it)
                cachedAndroidId = it
            }
        }
    }

    fun getBrand(): String = Build.BRAND

    /**
     * For example, model "Pixel 7" with release "14" gives "Pixel 7(14)".
     */
    fun getModelWithRelease(): String = "${Build.MODEL}(${Build.VERSION.RELEASE})"
}
