/*
 * Wraps android.util.Log behind one static switch: setEnable flips a shared flag, and d, i and e
 * forward the tag and message to the matching Log level only while that flag is true.
 */
package com.valmelor.globalsdk.util;

import android.util.Log;

import androidx.annotation.Keep;

/**
 * Logger 用于封装 Log。
 */
@Keep
public final class Logger {

    /**
     * Starts true, so logging is on until setEnable(false) is called; one flag serves every caller
     * in the process.
     */
    private static boolean enabled = true;

    private Logger() {
    }

    /**
     * 设置是否开启日志。
     */
    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    /**
     * 查询是否开启日志。
     */
    public static boolean enabled() {
        return enabled;
    }

    /**
     * 输出 Debug 日志。
     */
    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /**
     * 输出 Information 日志。
     */
    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    /**
     * 输出 Error 日志。
     */
    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
