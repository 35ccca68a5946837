package com.valmelor.globalsdk.internal.floater;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valmelor.globalsdk.internal.PluginApi;

/**
 * Implementations follow the host Activity's lifecycle. Only onCreate receives the Activity, so
 * later calls must rely on what was kept from it.
 */
@PluginApi
@Keep
public interface Floater {

    /**
     * 初始化界面 在 onCreate时候调用初始化
     */
    void onCreate(@NonNull Activity activity);

    /**
     * 显示这个floater
     */
    void show();

    /**
     * 当前floater 隐藏
     */
    void hide();

    /**
     * 当Activity onResume时调用
     */
    void onResume();

    /**
     * 当 Activity onPause时调用
     */
    void onPause();

    /**
     * 当 Activity onDestroy时调用
     */
    void onDestroy();
}
