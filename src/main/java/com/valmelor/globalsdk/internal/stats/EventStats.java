package com.valmelor.globalsdk.internal.stats;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valmelor.globalsdk.UserToken;

/**
 * 创建 EventStats插件的接口
 */
@Keep
public interface EventStats {

    /**
     * 初始化
     */
    void initialize(@NonNull Context applicationContext);

    /**
     * 注册 事件
     */
    void onRegister();

    /**
     * 登入 事件
     */
    void onLogged(@NonNull UserToken token);

    /**
     * 内购事件
     */
    void onPurchased(int productId, String useMoney);

    /**
     * 到达某个关卡
     */
    void onLevelAchieved(int levelAfter, int levelTime);

    /**
     * 完成新手引导
     */
    void onTutorialCompleted();
}
