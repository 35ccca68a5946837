/*
 * Holds the SDK version as compile-time constants and returns them through two static getters; the
 * integer code and the name string are stored as separate fields.
 */
package com.valmelor.globalsdk;

import androidx.annotation.Keep;

import com.valmelor.globalsdk.internal.PluginApi;

@PluginApi
@Keep
public final class Build {
    private static final int VERSION_CODE = 1012;//1.0.12
    private static final String VERSION_NAME = "1.0.12";
    private static final String RELEASE_DATE = "2020-12-17";

    /**
     * @return 当前SDK的版本号。
     */
    public static int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * @return 当前SDK的版本名。
     */
    public static String getVersionName() {
        return VERSION_NAME;
    }
}
