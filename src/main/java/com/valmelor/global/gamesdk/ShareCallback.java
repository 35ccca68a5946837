/*
 * Outcome callback for Facebook sharing, reporting either success or failure.
 */
package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;

@Keep
public interface ShareCallback {

    /**
     * 分享成功
     */
    void onShareSuccess();

    /**
     * 分享失败
     */
    void onShareFailed();
}
