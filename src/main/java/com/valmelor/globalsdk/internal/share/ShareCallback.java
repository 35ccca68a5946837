package com.valmelor.globalsdk.internal.share;

import androidx.annotation.Keep;

/**
 * 创建 ShareCallback 接口
 */
@Keep
public interface ShareCallback {

    /**
     * 当分享回调成功时调用
     */
    void onShareSuccess();

    /**
     * 当分享失败时调用
     */
    void onShareFailed();
}
