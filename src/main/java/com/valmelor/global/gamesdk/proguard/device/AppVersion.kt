/*
 * Reads the installed app's own version code and name from the package manager, querying it again
 * on every call.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.content.Context
import android.os.Build

object AppVersion {
    fun getVersionCode(context: Context): Long {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // From API 28 the long version code is used; older releases only expose the int code,
        // which is widened to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }


    fun getVersionName(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName
    }
}
