package com.valmelor.globalsdk.internal;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * SDK Activity 创建工厂
 * 具体请查阅{@link AgentActivity}
 */
@Keep
public interface ActivityDelegateFactory {
    /**
     * 创建一个 {@link ActivityDelegate} 并与一个 {@link Activity} 绑定
     *
     * @param activity {@link Activity}
     * @return 与activity绑定的 {@link ActivityDelegate}
     */
    ActivityDelegate create(@NonNull Activity activity);
}
