/*
 * Holds process-wide values in memory in a synchronized map keyed by string, with typed helpers
 * for the GAID and the user profile. Nothing is persisted, so every value is lost when the process
 * ends.
 */
package com.valmelor.global.gamesdk.proguard.cache

import android.util.Log
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import java.util.Collections
import java.util.HashMap

object AppCache {

    private const val TAG = "AppCache"
    private const val GAID_KEY = "GAID"
    private const val USER_PROFILE_KEY = "USER_PROFILE"
    private val store = Collections.synchronizedMap(HashMap<String, Any>())


    /**
     * The cast is unchecked, so a missing key yields null, and a value of another type fails with
     * ClassCastException only at the caller.
     */
    fun <T> get(key: String): T {
        return store[key] as T
    }

    fun put(key: String, value: Any) {
        store[key] = value
    }

    /**
     * 保存 GAID
     */
    fun setGaid(gaid: String) {
        put(GAID_KEY, gaid)
    }

    /**
     * 获取 GAID
     */
    fun getGaid(): String? {
        return get(GAID_KEY)
    }

    /**
     * 保存用户信息
     */
    fun setUserProfile(userProfile: UserProfile) {
        put(USER_PROFILE_KEY, userProfile)
    }

    /**
     * 获取用户信息
     */
    fun getUserProfile(): UserProfile {
        return get(USER_PROFILE_KEY)
    }

    fun getUserProfileOrNull(): UserProfile? {
        return get(USER_PROFILE_KEY)
    }

    fun clearUserProfile() {
        Log.d(TAG, "clearUserCache: ")
        store.remove(USER_PROFILE_KEY)
    }
}
