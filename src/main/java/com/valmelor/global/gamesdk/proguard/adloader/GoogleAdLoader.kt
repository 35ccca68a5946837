/*
 * Adapts AdMob rewarded video to AdController in the same shape as the Facebook loader. initialize
 * starts MobileAds, load requests an ad for the config's Google unit id, and isReady and show
 * check isLoaded on the held instance. SDK callbacks are forwarded to AdEventListener: a load
 * failure becomes onRetry, opening becomes onAdShown, and closing becomes onNeedReload. Completion
 * and reward reach the adapter as two separate events.
 */
package com.valmelor.global.gamesdk.proguard.adloader

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.valmelor.global.gamesdk.proguard.ad.AdController
import com.valmelor.global.gamesdk.proguard.ad.AdEventListener
import com.valmelor.global.gamesdk.proguard.ad.RemoteAdConfig

/**
 * Google Admob 广告加载器
 */
internal class GoogleAdLoader(
    private val context: Context,
    private val rewardVideoAdListenerAdapter: AdEventListener
) : AdController {

    companion object {
        private const val TAG = "GoogleAdLoader"
    }

    private val adListener = object : RewardedVideoAdListener {
        override fun onRewardedVideoAdLoaded() {
            Log.d(TAG, "Google RewardedVideoAd loaded.")
        }

        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            Log.e(TAG, "Google RewardedVideoAd load failed, errorCode=$errorCode")
            // The error code is only logged, and the adapter just receives onRetry.
            rewardVideoAdListenerAdapter.onRetry()
        }

        override fun onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened: ")
            rewardVideoAdListenerAdapter.onAdShown()
        }

        override fun onRewardedVideoStarted() {
            Log.d(TAG, "onRewardedVideoStarted: ")
        }

        override fun onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed: ")
            rewardVideoAdListenerAdapter.onNeedReload()
        }

        override fun onRewardedVideoAdLeftApplication() {
            Log.d(TAG, "onRewardedVideoAdLeftApplication: ")
        }

        // 奖励视频播放完成。
        override fun onRewardedVideoCompleted() {
            Log.d(TAG, "onRewardedVideoCompleted: ")
            rewardVideoAdListenerAdapter.onRewardedVideoCompleted()
        }

        override fun onRewarded(rewardItem: RewardItem?) {
            Log.d(TAG, "onRewarded: ")
            // Here the reward arrives in its own callback, so completed and reward earned come
            // from two separate SDK events, and rewardItem is not read.
            rewardVideoAdListenerAdapter.onRewardEarned()
        }

    }

    private var rewardedVideoAd: RewardedVideoAd? = null

    private fun createAd(): RewardedVideoAd {
        val ad = MobileAds.getRewardedVideoAdInstance(context)
        // The listener is set before loadAd is called, so the load result is delivered to it.
        ad.rewardedVideoAdListener = adListener
        return ad
    }

    override fun initialize() {
        MobileAds.initialize(context)
    }

    override fun load(adConfig: RemoteAdConfig) {
        // A config without a Google unit id leaves the held ad unchanged.
        adConfig.googleAdUnitId?.let {
            val ad = createAd()
            ad.loadAd(it, AdRequest.Builder().build())
            rewardedVideoAd = ad
        }

    }

    override fun isReady(): Boolean {
        return rewardedVideoAd?.run {
            // This return leaves isReady directly, and with no ad the elvis gives false.
            return isLoaded
        } ?: false
    }

    override fun show(activity: Activity) {
        rewardedVideoAd?.run {
            // This is the same check as isReady, so show does nothing until the ad has loaded.
            if (isLoaded) {
                show()
            }
        }
    }

    override fun destroy() {
        rewardedVideoAd?.destroy(context)
    }
}
