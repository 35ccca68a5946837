package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 事件接收器: 用来处理SDK通知的某些事件回调
 **/
@Keep
public interface EventReceiver {

    /**
     * 登录成功
     */
    void onLoginSucceed(@NonNull UserInfo userInfo);

    /**
     * 登录失败
     */
    void onLoginFailed();

    /**
     * 注销成功
     */
    void onLogout();

    /**
     * 支付失败: errorInfo.
     */
    void onPurchaseFailed(String errorInfo);

    /**
     * 支付成功
     */
    void onPurchaseSucceed();

    /**
     * 退出游戏
     */
    void onExitGame();
}
