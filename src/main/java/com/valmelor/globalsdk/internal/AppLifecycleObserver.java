/*
 * Tracks whether the app has any started activity and tells registered listeners when it crosses
 * into the foreground or background. observe registers the shared instance on the Application, and
 * each onActivityStarted and onActivityStopped call adjusts foregroundCount; the other callbacks
 * only log. Listeners are kept in a lazily created list and are called in registration order.
 */
package com.valmelor.globalsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmelor.globalsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK客户端应用生命周期观察者
 */
@Keep
public class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppLifecycleObserver";

    private static AppLifecycleObserver sInstance;

    private int foregroundCount = 0;
    private List<OnAppLifecycleChangeListener> mListeners = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AppLifecycleObserver getInstance() {
        if (null == sInstance) {
            sInstance = new AppLifecycleObserver();
        }

        return sInstance;
    }

    private AppLifecycleObserver() {
        // Do nothing
    }

    /**
     * 注册生命周期回调
     */
    public void observe(@NonNull Context appContext) {

        // Any Context that is not the Application itself, such as an Activity, is ignored
        // silently, and then no callbacks arrive.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 注册生命周期监听器
     *
     * @param listener {@link OnAppLifecycleChangeListener}
     */
    public void registerListener(@NonNull OnAppLifecycleChangeListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        // Duplicates are allowed: a listener added twice is notified twice, and unregisterListener
        // removes one copy per call. Listeners must not register or unregister from inside their
        // callbacks, since the list is iterated directly.
        mListeners.add(listener);
    }

    /**
     * 反注册生命周期监听器
     *
     * @param listener {@link OnAppLifecycleChangeListener}
     */
    public void unregisterListener(@NonNull OnAppLifecycleChangeListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated: " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Logger.d(TAG, "onActivityDestroyed: " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Logger.d(TAG, "onActivityStarted: " + activity.getClass().getName());

        // Example: A starts (0 to 1, onForeground). A opens B, and B starts before A stops (1 to
        // 2, then 2 to 1, no event). B stops (1 to 0, onBackground). The <= also covers a count
        // left negative by a stop that arrived without its start.
        if (foregroundCount <= 0) {
            Logger.d(TAG, "onActivityStarted: onForeground.");

            if (mListeners != null) {
                for (OnAppLifecycleChangeListener l : mListeners) {
                    if (l != null) {
                        l.onForeground();
                    }
                }
            }
        }

        // Incremented after notifying, so the check above sees the count from before this start.
        ++foregroundCount;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Logger.d(TAG, "onActivityStopped: " + activity.getClass().getName());

        --foregroundCount;

        if (foregroundCount <= 0) {
            Logger.d(TAG, "onActivityStopped: onBackground.");

            if (mListeners != null) {
                for (OnAppLifecycleChangeListener l : mListeners) {
                    if (l != null) {
                        l.onBackground();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Logger.d(TAG, "onActivityResumed: " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Logger.d(TAG, "onActivityPaused: " + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Do nothing
    }


    /**
     * 监听器用于接收App的生命周期变化
     */
    @Keep
    public interface OnAppLifecycleChangeListener {

        /**
         * App到前台（可见）
         */
        void onForeground();

        /**
         * App转入后台
         */
        void onBackground();
    }
}
