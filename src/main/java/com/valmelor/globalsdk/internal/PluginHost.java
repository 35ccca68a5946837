package com.valmelor.globalsdk.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmelor.globalsdk.UserToken;
import com.valmelor.globalsdk.internal.floater.Floater;

import java.util.Map;

/**
 * 插件宿主，向插件提供SDK能力
 * 来源请查阅{@link PluginHost.Factory}
 */
@PluginApi
@Keep
public interface PluginHost {

    /**
     * @return 返回SDK Context
     */
    @NonNull
    Context getContext();

    /**
     * 获取当前主窗口
     */
    @Nullable
    Activity getMainActivity();

    /**
     * @return 返回应用ID
     */
    int getAppId();

    /**
     * @return 返回应用Key
     */
    String getAppKey();

    /**
     * 新用户注册时回调
     *
     * @param tokenString 用户信息
     */
    void onNewRegister(@NonNull String tokenString);

    /**
     * 当SDK用户登录成功时，传出登录UserToken
     *
     * @param userToken 用户信息
     */
    void onLoginSucceed(@NonNull UserToken userToken);

    /**
     * Login failed
     */
    void onLoginFailed();

    /**
     * Exit game
     */
    void onExitGame();

    /**
     * Purchase succeeded
     */
    void onPurchaseSucceed(int type, String result);

    /**
     * Purchase failed
     */
    void onPurchaseFailed(String msg);

    /**
     * User switched
     */
    void onSwitchedUser();

    /**
     * 注册{@link Floater}。
     *
     * @param floater {@link Floater}
     */
    void registerFloater(@NonNull Floater floater);

    /**
     * 对参数进行加密
     *
     * @param params 需要加密的数据
     * @return 加密后的字符串
     */
    String encryptParams(@NonNull Map<String, String> params);

    /**
     * @param listener {@link OnLogoutListener}
     */
    void addOnLogoutListener(@NonNull OnLogoutListener listener);

    /**
     * 向系统请求一组权限
     *
     * @param requestCode 请求代码
     * @param permissions 请求的权限
     */
    void requestPermissions(int requestCode, @NonNull String... permissions);

    /**
     * 由外部提供 {@link PluginHost} 的来源
     */
    @PluginApi
    @Keep
    interface Factory {
        /**
         * The default source makes the same h.l() call that XKGlobalSDK.getImpl() uses. Plugins
         * created through it therefore reach the host by the same path as the public API.
         */
        Factory DEFAULT = new Factory() {
            @Override
            public PluginHost create() {
                // Returns whatever h.l() gives on each call; this factory holds no state of its
                // own.
                return h.l();
            }
        };

        /**
         * @return 创建与Plugin相关联的Host持有者
         */
        PluginHost create();
    }
}
