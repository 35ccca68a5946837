/*
 * Static public facade that forwards every call to the singleton returned by
 * internal.GameSdk.getInstance(), adding argument and thread checks first. Login, account
 * switching, purchase, Facebook sharing and showing reward ads must run on the main thread,
 * otherwise they throw IllegalStateException before anything is forwarded. Event receivers,
 * purchase params, role info and the ad activity are null-checked here and rejected with
 * NullPointerException. The share callback and token listener are passed on unchecked. Results
 * such as login or purchase outcomes arrive later through the registered EventReceiver instances
 * rather than as return values.
 */
package com.valmelor.global.gamesdk;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmelor.global.gamesdk.proguard.device.ThreadUtils;

/**
 * SDK API
 */
@Keep
public class GameSdk {

    /**
     * 注册事件接收器
     *
     * @param eventReceiver 事件接收器
     */
    public static void registerEventReceiver(@NonNull EventReceiver eventReceiver) {
        // The @NonNull annotation is not enforced at runtime, so this explicit check is what stops
        // a null receiver from reaching the implementation.
        if (eventReceiver != null) {
            getImpl().addEventReceiver(eventReceiver);
        } else {
            throw new NullPointerException("eventReceiver is null.");
        }
    }

    /**
     * 唤起登录
     */
    public static void launchLogin() {
        // The thread check runs before getImpl(), so a call from a worker thread fails without
        // touching the SDK instance.
        assertMainThread("launchLogin");
        getImpl().login();
    }

    /**
     * 切换账号
     */
    public static void switchAccount() {
        assertMainThread("switchAccount");
        getImpl().switchAccount();
    }

    /**
     * 唤起支付
     */
    public static void launchPurchase(@NonNull PurchaseParams purchaseParams) {
        assertMainThread("launchPurchase");
        if (purchaseParams != null) {
            getImpl().purchase(purchaseParams);
        } else {
            throw new NullPointerException("purchaseParams is null.");
        }
    }

    /**
     * 唤起账号配置中心
     */
    public static void launchAccountCenter() {
        // No main-thread check here, unlike login and purchase, so this may be called from any
        // thread as far as this facade is concerned.
        getImpl().openAccountCenter();
    }

    /**
     * 打开FAQ
     */
    public static void launchFAQ() {
        getImpl().openFaq();
    }

    /**
     * 上报玩家角色信息
     */
    public static void reportRoleInfo(@NonNull RoleInfo roleInfo) {
        if (roleInfo != null) {
            getImpl().reportRole(roleInfo);
        } else {
            throw new NullPointerException("roleInfo is null.");
        }
    }

    /**
     * 完成新手教程后调用
     */
    public static void onTutorialCompleted() {
        getImpl().reportTutorialCompleted();
    }

    /**
     * 分享链接到Facebook
     */
    public static void shareAppToFacebook(@NonNull ShareCallback shareCallback) {
        assertMainThread("shareAppToFacebook");
        // The callback is not null-checked, unlike the other @NonNull parameters, so null is
        // passed straight through.
        getImpl().share(shareCallback);
    }

    /**
     * 获取游戏用户信息
     *
     * @return 用户详细信息
     */
    @Nullable
    public static UserInfo getUserInfo() {
        return getImpl().getUserInfo();
    }

    /**
     * 获取奖励视频是否加载完成
     *
     * @return true: 广告加载完成, 否则未加载完成
     */
    public static boolean isRewardVideoAdReady() {
        return getImpl().isRewardAdReady();
    }

    /**
     * 显示奖励视频
     *
     * @param context        上下文
     * @param onRewardListener 回调
     */
    public static void showRewardVideoAd(@NonNull Activity context, @NonNull OnRewardListener onRewardListener) {
        // The thread is checked before the activity, so a null activity passed from a worker
        // thread raises IllegalStateException, not NullPointerException.
        assertMainThread("showRewardVideoAd");
        if (context != null) {
            getImpl().showRewardAd(context, onRewardListener);
        } else {
            throw new NullPointerException("activity is null");
        }
    }

    /**
     * 获取FirebaseMessage Token
     */
    public static void getFirebaseMessageToken(@NonNull FirebaseMessageTokenListener tokenListener) {
        getImpl().fetchPushToken(tokenListener);
    }

    /**
     * Resolved on every call instead of being cached in a field, so all facade methods share
     * whatever single instance getInstance returns.
     */
    private static com.valmelor.global.gamesdk.internal.GameSdk getImpl() {
        return com.valmelor.global.gamesdk.internal.GameSdk.getInstance();
    }

    private static void assertMainThread(String methodName) {
        if (!ThreadUtils.isMainThread()) {
            throw new IllegalStateException("方法: " + methodName + "不能在子线程中调用！");
        }
    }
}
