/*
 * Sends messages to Logcat under one fixed tag. Every method is gated by the DEBUG constant, which
 * is true, so all messages are logged.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.util.Log

object XkLog {

    private const val TAG = "XK-SDK"
    private const val DEBUG = true

    fun debug(message: String) {
        if (DEBUG) Log.d(TAG, message)
    }

    fun info(message: String) {
        if (DEBUG) Log.i(TAG, message)
    }

    fun warn(message: String) {
        if (DEBUG) Log.w(TAG, message)
    }

    @JvmOverloads
    fun error(message: String, throwable: Throwable? = null) {
        if (DEBUG) if (throwable != null) {
            Log.e(TAG, message, throwable)
        } else {
            Log.e(TAG, message)
        }
    }
}
