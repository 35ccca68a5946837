/*
 * Static entry point that games call; each method forwards to the object returned by h.l(),
 * fetched anew through getImpl on every call. Most methods first run assertMainThread, which can
 * throw IllegalStateException. Those taking a required argument then reject null, either with
 * NullPointerException or, for reportRoleInfo, by logging and returning. The documented order is
 * attachBaseContext, then initialize, then onMainActivityCreated, with the other main-activity
 * hooks called from the matching Activity callbacks. setLoggerEnable, registerSDKEventReceiver,
 * isRewardVideoAdReady, showRewardVideoAd, isLogged and requestSDKPermissions skip the thread
 * check.
 */
package com.valmelor.globalsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmelor.globalsdk.internal.e;
import com.valmelor.globalsdk.internal.h;
import com.valmelor.globalsdk.internal.n;
import com.valmelor.globalsdk.internal.share.ShareCallback;
import com.valmelor.globalsdk.util.Logger;
import com.valmelor.globalsdk.util.d;

/**
 * XKGlobalSDK唯一入口类。
 * 除非SDK API有特殊说明，否则所有API调用请确保在主线程，大多数方法在子线程中调用会抛出异常。
 */
@Keep
public final class XKGlobalSDK {
    private static final String TAG = "XKGlobalSDK";

    /**
     * Throws even when reached through reflection, so the class is never instantiated and all
     * members are used statically.
     */
    private XKGlobalSDK() {
        throw new IllegalStateException("Can't instantiate!");
    }

    /**
     * 设置SDK输出日志开关。
     *
     * @param enable SDK输出日志开关
     */
    public static void setLoggerEnable(boolean enable) {
        Logger.setEnable(enable);
    }

    /**
     * SDK 客户端初始化，建议在{@link android.app.Application#attachBaseContext(Context)}中调用。
     * !!! 必须出现且仅出现于主线程 !!!
     *
     * @param application {@link android.app.Application}
     */
    public static void attachBaseContext(@NonNull Context application) {
        // The thread check runs before the null check, so a null argument from a background thread
        // yields IllegalStateException rather than NullPointerException.
        assertMainThread("attachBaseContext");
        //noinspection ConstantConditions
        if (application == null) {
            throw new NullPointerException("base is null.");
        }
        getImpl().a(application);
    }

    /**
     * SDK 客户端初始化，建议在{@link android.app.Application#onCreate()}中调用。
     * !!! 必须出现且仅出现于主线程 !!!
     *
     * @param context 建议传入 {@link android.app.Application}
     */
    public static void initialize(@NonNull Context context) {
        assertMainThread("initialize");
        //noinspection ConstantConditions
        if (context == null) {
            throw new NullPointerException("context is null.");
        }
        getImpl().initialize(context);
    }

    /**
     * 注册一个 {@link XKSDKEventReceiver}
     *
     * @param receiver XKSDKEventReceiver
     */
    public static void registerSDKEventReceiver(XKSDKEventReceiver receiver) {

        if (receiver == null) {
            // android.util.Log is called directly here rather than Logger, so this message does
            // not pass through the switch set by setLoggerEnable.
            Log.e(TAG, "receiver must not be null.");
        }

        n.a(receiver);
    }

    /**
     * 拉起SDK登录。
     */
    public static void launchLogin() {
        assertMainThread("launchLogin");
        getImpl().i();
    }

    /**
     * 登出当前用户。
     */
    public static void logout() {
        assertMainThread("logout");
        getImpl().b();
    }

    /**
     * 拉起内购
     *
     * @param purchaseParams {@link PurchaseParams}
     */
    public static void launchPurchase(@NonNull PurchaseParams purchaseParams) {
        assertMainThread("launchPurchase");
        //noinspection ConstantConditions
        if (purchaseParams == null) {
            throw new NullPointerException("purchaseParams is null.");
        }
        // The params object is handed over as is; since PurchaseParams is immutable, it must be
        // fully built before this call.
        getImpl().a(purchaseParams);
    }

    /**
     * 退出游戏
     */
    public static void handleExitGame() {
        assertMainThread("handleExitGame");
        getImpl().g();
    }

    /**
     * 上报玩家角色信息
     *
     * @param roleInfo RoleInfo
     */
    public static void reportRoleInfo(@NonNull RoleInfo roleInfo) {
        assertMainThread("reportRoleInfo");

        //noinspection ConstantConditions
        if (roleInfo == null) {
            // Unlike the other required arguments, a null roleInfo is logged and ignored instead
            // of throwing.
            Logger.e(TAG, "roleInfo is null.");
            return;
        }

        getImpl().a(roleInfo);
    }

    /**
     * 上报游戏完成引导事件。
     */
    public static void reportTutorialCompleted() {
        assertMainThread("reportTutorialCompleted");
        getImpl().c();
    }

    @Deprecated
    public static void requestSDKPermissions(@NonNull Activity activity) {
        Log.w(TAG, "requestSDKPermissions is deprecated.");
    }

    /**
     * 分享到Facebook
     *
     * @param shareCallback ShareCallback
     */
    public static void shareToFacebook(@NonNull ShareCallback shareCallback) {
        assertMainThread("shareToFacebook");
        getImpl().a(shareCallback);
    }

    /**
     * 获取激励视频广告是否已加载好。
     *
     * @return 是否已加载好
     */
    public static boolean isRewardVideoAdReady() {
        // No thread check here or in showRewardVideoAd; both go straight to the implementation.
        return getImpl().a();
    }

    /**
     * 显示激励视频。
     *
     * @param onRewardListener 视频完整播放完毕后回调
     */
    public static void showRewardVideoAd(@NonNull OnRewardListener onRewardListener) {
        getImpl().a(onRewardListener);
    }

    /**
     * Main Activity调用此方法，传入当前主窗口
     * !!! 必须出现且仅出现于主线程 !!!
     *
     * @param activity 当前主窗口
     */
    public static void onMainActivityCreated(@NonNull Activity activity) {
        assertMainThread("onMainActivityCreated");
        //noinspection ConstantConditions
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        getImpl().a(activity);
    }

    /**
     * Main Activity的{@link Activity#onResume()}调用此方法。
     * !!! 必须出现且仅出现于主线程 !!!
     *
     * @see Activity#onPause()
     */
    public static void onMainActivityResumed() {
        assertMainThread("onMainActivityResumed");
        getImpl().e();
    }

    /**
     * Main Activity的{@link Activity#onPause()}调用此方法。
     * !!! 必须出现且仅出现于主线程 !!!
     *
     * @see Activity#onResume()
     */
    public static void onMainActivityPaused() {
        assertMainThread("onMainActivityPaused");
        getImpl().d();
    }

    /**
     * Main Activity的{@link Activity#onActivityResult(int, int, Intent)}调用此方法。
     * !!! 必须出现且仅出现于主线程 !!!
     *
     * @param requestCode 请求代码
     * @param resultCode  结果代码
     * @param data        数据
     */
    public static void onMainActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        assertMainThread("onMainActivityResult");
        // data may be null, as the platform can pass it that way; it is forwarded unchanged
        // together with both codes.
        getImpl().a(requestCode, resultCode, data);
    }

    /**
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  @NonNull String[] permissions,
                                                  @SuppressWarnings("NullableProblems") @NonNull int[] grantResults) {
        assertMainThread("onRequestPermissionsResult");
        getImpl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @return 用户是否已登录
     */
    public static boolean isLogged() {
        return getImpl().h();
    }

    /**
     * Get UserToken
     *
     * @return UserToken
     */
    @Nullable
    public static UserToken getLoggedUser() {
        assertMainThread("getLoggedUser");
        // The result may be null, so callers must check it before use.
        return getImpl().f();
    }

    private static e getImpl() {
        // Looks the implementation up again on each call; nothing is cached in this class.
        return h.l();
    }

    private static void assertMainThread(String methodName) {
        // Returns quietly when d.a() is true; otherwise throws IllegalStateException whose message
        // carries methodName, so the error names the public entry point that was misused.
        if (d.a()) {
            return;
        }
        throw new IllegalStateException("方法: " + methodName + "不能在子线程中调用！");
    }
}
