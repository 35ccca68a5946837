package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;

/**
 * 广告播放奖励回调接口
 **/
@Keep
public interface OnRewardListener {

    /**
     * 奖励视频广告看完后的奖励回调
     */
    void onReward();
}
