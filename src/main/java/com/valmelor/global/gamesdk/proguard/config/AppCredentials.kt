/*
 * Reads the app id and app key from manifest meta-data through MetaUtils and keeps each in this
 * object after the first good read, so later calls skip the lookup. A missing value throws
 * IllegalStateException.
 */
package com.valmelor.global.gamesdk.proguard.config

import android.content.Context
import com.valmelor.globalsdk.util.MetaUtils

internal object AppCredentials {

  private const val appIdMetaKey: String = "XK_APP_ID"

  private const val appKeyMetaKey: String = "XK_APP_KEY"

  /**
   * Zero means not yet loaded, and only positive ids are ever stored here.
   */
  private var cachedAppId: Int = 0

  private var cachedAppKey: String? = null

  fun getAppId(context: Context): String {

    if (cachedAppId > 0) {
      return cachedAppId.toString()
    }

    val value = MetaUtils.getInt(context, appIdMetaKey)

    // A zero or negative id counts as missing and throws.
    if (value > 0) {
      cachedAppId = value
      return value.toString()
    } else {
      throw IllegalStateException("未在 AndroidManifest.xml 文件中配置 XK_APP_ID 参数")
    }
  }

  fun getAppKey(context: Context): String {

    // An empty cached key counts as not loaded, so an empty value is looked up again on every
    // call.
    if (!cachedAppKey.isNullOrEmpty()) {
      return cachedAppKey!!
    }

    val value = MetaUtils.getString(context, appKeyMetaKey)

    if (value != null) {
      cachedAppKey = value
      return value
    } else {
      throw IllegalStateException("未在 AndroidManifest.xml 文件中配置 XK_APP_KEY 参数")
    }
  }
}
