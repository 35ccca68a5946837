/*
 * Reads typed values from the app's manifest meta-data bundle. Each public getter fetches the
 * bundle afresh through getMetaData and falls back to a default when the bundle or the key is
 * missing.
 */
package com.valmelor.globalsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.valmelor.globalsdk.internal.PluginApi;

/**
 * MetaUtils 提供了几个操作 Meta 信息的功能。
 */
@PluginApi
@Keep
public final class MetaUtils {

    public static int getInt(Context context, String key) {
        int value = 0;
        Bundle data = getMetaData(context);
        if (data != null) {
            // Passing value as the default keeps 0 when the key is absent.
            value = data.getInt(key, value);
        }
        return value;
    }

    public static boolean getBoolean(Context context, String key) {
        boolean value = false;
        Bundle data = getMetaData(context);
        if (data != null) {
            // With no default argument, Bundle.getBoolean yields false for a missing key, the same
            // as the three-argument overload given false.
            value = data.getBoolean(key);
        }
        return value;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        Bundle data = getMetaData(context);
        if (data != null) {
            value = data.getBoolean(key, defaultValue);
        }
        return value;
    }

    public static String getString(Context context, String key) {
        String value = null;
        Bundle data = getMetaData(context);
        if (data != null) {
            // Yields null when no string is stored under the key.
            value = data.getString(key);
        }
        return value;
    }

    private static Bundle getMetaData(Context context) {
        Bundle data = null;

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // GET_META_DATA is needed; without that flag metaData is not filled in, and it is also
            // null when the manifest declares no meta-data.
            ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            data = app.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed, so the getters see a null bundle and return their
            // defaults.
            e.printStackTrace();
        }
        return data;
    }
}
