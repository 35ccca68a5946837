/*
 * Gives static typed reads and writes on one private SharedPreferences file. Every accessor goes
 * through getPrefs, which creates the single Preferences instance on first use; building it opens
 * the file through the application context held by AppContextHolder, so that holder must already
 * have a value before any call. Writes use apply, so the new value is visible to reads at once and
 * reaches disk in the background.
 */
package com.valmelor.globalsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Preferences 提供了管理 SharePreferences 读写的 API。
 */
@Keep
public final class Preferences {

    /**
     * Changing this name points every read and write at a different file, leaving values saved
     * under the old name behind.
     */
    private static final String PREFS_NAME = "xk_preferences";

    private static volatile Preferences sInstance;

    private final SharedPreferences prefs;

    private Preferences() {
        prefs = com.valmelor.global.gamesdk.internal.AppContextHolder.INSTANCE.getValue().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取 Preferences 的单例。
     */
    private static Preferences getInstance() {
        if (sInstance == null) {
            sInstance = new Preferences();
        }
        return sInstance;
    }

    /**
     * 读取 boolean 类型的值。
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    /**
     * 读取 int 类型的值。
     */
    public static int getInt(String key) {
        // An absent key reads as 0, the same as a stored 0.
        return getPrefs().getInt(key, 0);
    }

    /**
     * 读取 long 类型的值。
     */
    public static long getLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    /**
     * 读取 String 类型的值。
     */
    @Nullable
    public static String getString(String key) {
        // Returns null when the key was never stored.
        return getPrefs().getString(key, null);
    }

    /**
     * 读取 String 类型的值。
     */
    @Nullable
    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * 保存 boolean 类型的值。
     */
    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * 保存 int 类型的值。
     */
    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * 保存 long 类型的值。
     */
    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * 保存 String 类型的值。
     */
    public static void putString(String key, @NonNull String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    private static SharedPreferences getPrefs() {
        return getInstance().prefs;
    }
}
