/*
 * Builds a resource-qualifier-style tag from the locale of the app's current configuration.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.content.Context
import android.os.Build
import java.util.Locale

object LocaleUtils {

    fun getLocaleTag(context: Context): String {
        val configuration = context.resources.configuration
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales[0] // 第一优先级语言
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
        // Joins language and country with "-r", so en and US give "en-rUS"; an empty country
        // leaves the tag ending in "-r".
        return buildString {
            append(locale.language)
            append("-r")
            append(locale.country)
        }
    }
}
