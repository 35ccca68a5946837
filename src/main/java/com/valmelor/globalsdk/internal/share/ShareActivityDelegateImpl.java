/*
 * Drives a single Facebook share from inside a host Activity: onCreate opens a link share that
 * points at this app's Google Play page. The dialog's outcome is reported once through
 * ShareCallback, and then the Activity is finished. The host must forward onActivityResult,
 * because that is the only way the CallbackManager learns the dialog's result. setShareCallback
 * must run before onCreate, because the cannot-show branch reports failure at once.
 */
package com.valmelor.globalsdk.internal.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valmelor.globalsdk.internal.ActivityDelegate;

/**
 * 创建 ShareActivityDelegate的具体实现类
 */
@Keep
class ShareActivityDelegateImpl extends ActivityDelegate implements FacebookCallback<Sharer.Result> {

    private static final String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=";
    private Activity mActivity;
    private ShareCallback mShareCallback;
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;

    public ShareActivityDelegateImpl(@NonNull Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Every outcome path ends here, so the callback fires and the Activity closes in the same
     * step.
     */
    private void dispatchShareResult(boolean isSuccess){
        if(isSuccess){
            mShareCallback.onShareSuccess();
        }else{
            mShareCallback.onShareFailed();
        }
        mActivity.finish();
    }

    public void setShareCallback(@NonNull ShareCallback shareCallback){
        this.mShareCallback = shareCallback;
    }

    @Override
    protected void onCreate() {
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(mActivity);
        mShareDialog.registerCallback(mCallbackManager, this); //注册回调
        if (ShareDialog.canShow(ShareLinkContent.class)) { //先加判断
            // The package name, for example com.example.game, is appended right after the id=
            // query key.
            String gameUri = GOOGLE_PLAY_LINK + mActivity.getPackageName();
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(gameUri))
                    .build();
            mShareDialog.show(shareLinkContent); //调用分享
        }else{ //如果不能显示
            dispatchShareResult(false); //分发结果
            mActivity.finish(); //销毁Activity
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data); //回调给Callback
    }

    @Override
    protected void onDestroy() {
        // Releasing these keeps the delegate from holding the Activity and the dialog reachable
        // after destruction.
        mActivity = null;
        mCallbackManager = null;
        mShareDialog = null;
        mShareCallback = null;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        dispatchShareResult(true);
    }

    @Override
    public void onCancel() {
        // Cancel and error both count as failure; ShareCallback has no separate cancel signal.
        dispatchShareResult(false);
    }

    @Override
    public void onError(FacebookException error) {
        dispatchShareResult(false);
    }
}
