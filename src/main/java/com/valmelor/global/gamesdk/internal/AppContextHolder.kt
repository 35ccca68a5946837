/*
 * Keeps one process-wide Android Context behind a get/set provider interface. setValue must run
 * before getValue, which otherwise throws IllegalStateException.
 */
package com.valmelor.global.gamesdk.internal

import android.annotation.SuppressLint
import android.content.Context
import com.valmelor.global.gamesdk.proguard.device.MutableValueProvider

@SuppressLint("StaticFieldLeak")
internal object AppContextHolder : MutableValueProvider<Context> {

    private var context: Context? = null

    override fun getValue(): Context = context ?: throw IllegalStateException("sContext not set.")

    /**
     * Replaces any earlier context, so the last call wins.
     */
    override fun setValue(value: Context) {
        context = value
    }
}
