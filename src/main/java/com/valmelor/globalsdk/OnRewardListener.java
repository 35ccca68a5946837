package com.valmelor.globalsdk;

import androidx.annotation.Keep;

/**
 * 激励视频观看完毕监听器。
 */
@Keep
public interface OnRewardListener {

    /**
     * 视频完整播放完毕后回调。
     */
    void onReward();
}
