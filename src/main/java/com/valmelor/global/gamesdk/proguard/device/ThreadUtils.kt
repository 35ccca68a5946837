/*
 * Tells whether the caller is on the main thread by comparing thread identity with the main
 * looper's thread.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.os.Looper

/**
 * 线程工具
 */
object ThreadUtils {

    /**
     * 判断当前是否为主线程
     */
    @JvmStatic
    fun isMainThread(): Boolean {
        return Looper.getMainLooper().thread === Thread.currentThread()
    }
}
