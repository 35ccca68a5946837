/*
 * Wraps one private SharedPreferences file with typed get and put helpers. The file is opened
 * lazily on first access through the context from AppContextHolder, so that holder must be able to
 * supply a context before the first call.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.content.Context
import android.content.SharedPreferences
import com.valmelor.global.gamesdk.internal.AppContextHolder

/**
 * SharedPreferences 管理类
 */
object Prefs {

    private const val PREFS_NAME = "xk_preferences"

    /**
     * 懒加载获取 SharedPreferences 实例
     */
    private val preferencesLazy = lazy {
        AppContextHolder.getValue().getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )
    }

    private val prefs: SharedPreferences
        get() = preferencesLazy.value

    fun containsKey(key: String) : Boolean {
        return prefs.contains(key)
    }

    // String
    fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * A missing key returns an empty string rather than null.
     */
    fun getStringOrEmpty(key: String): String = prefs.getString(key, null).orEmpty()

    /**
     * apply() updates the in-memory copy at once and writes the file asynchronously, so a
     * following get sees the value but a crash may lose it.
     */
    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    // Boolean
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    // Int
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    /**
     * A missing key reads as 0, which looks the same as a stored 0; containsKey tells the two
     * cases apart.
     */
    fun getInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    // Long
    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getLong(key: String): Long {
        return prefs.getLong(key, 0L)
    }
}
