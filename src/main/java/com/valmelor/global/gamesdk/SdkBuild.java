/*
 * Holds the SDK version constants and exposes the numeric code and name through static getters.
 */
package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;

/**
 * 游戏SDK的版本号配置
 */
@Keep
public final class SdkBuild {

    /**
     * The code lists the version name's digits in order, so 2.0.3 becomes 203.
     */
    private static final int VERSION_CODE = 203;
    private static final String VERSION_NAME = "2.0.3";
    private static final String RELEASE_DATE = "2021-2-27";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
