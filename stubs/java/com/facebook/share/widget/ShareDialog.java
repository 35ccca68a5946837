// Stand-in for Facebook SDK: the share dialog is an activity for result whose answer intent carries the outcome.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int SHARE_REQUEST_CODE = 64207;
    /** Extras of the result intent sent back by the share screen (a post id is made when none is given). */
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else {
                    String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
                    callback.onSuccess(new Sharer.Result(postId != null ? postId : UUID.randomUUID().toString()));
                }
                return true;
            }
        });
    }

    /**
     * Starts an ACTION_SHARE intent with the link as its data; the real dialog opens Facebook's
     * share flow.
     */
    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE, content.getContentUrl()), SHARE_REQUEST_CODE);
    }
}
