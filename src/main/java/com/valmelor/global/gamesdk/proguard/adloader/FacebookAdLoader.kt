/*
 * Wraps Audience Network rewarded video ads behind AdController and turns the SDK callbacks into
 * AdEventListener events. Callers are expected to initialize first, then load with a config that
 * carries a Facebook unit id, then check isReady before show, and call destroy when done. At most
 * one RewardedVideoAd is held in rewardedVideoAd. Each load destroys the previous one and creates
 * a fresh instance wired to the shared adListener. Load errors surface as onRetry and closing the
 * video as onNeedReload, so the adapter decides when to retry or reload.
 */
package com.valmelor.global.gamesdk.proguard.adloader

import android.app.Activity
import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.valmelor.global.gamesdk.proguard.ad.AdController
import com.valmelor.global.gamesdk.proguard.ad.AdEventListener
import com.valmelor.global.gamesdk.proguard.ad.RemoteAdConfig

/**
 * Facebook Audience Network 激励视频广告加载器
 */
internal class FacebookAdLoader(
    private val context: Context,
    private val rewardVideoAdListenerAdapter: AdEventListener
) : AdController {

    companion object {
        private const val TAG = "FacebookAdLoader"
    }

    private val adListener = object : RewardedVideoAdListener {
        override fun onError(ad: Ad?, error: AdError?) {
            Log.e(
                TAG,
                "Facebook ad load failed, errorCode=${error?.errorCode} , errorMsg=${error?.errorMessage}"
            )
            // Only onRetry is raised here, and the failed instance stays in rewardedVideoAd until
            // the next load or destroy replaces it.
            rewardVideoAdListenerAdapter.onRetry()
        }

        override fun onAdLoaded(ad: Ad?) {
            Log.d(TAG, "Facebook ad load success.")
        }

        override fun onAdClicked(ad: Ad?) {
            Log.d(TAG, "onAdClicked: ")
            rewardVideoAdListenerAdapter.onAdClicked()
        }

        override fun onLoggingImpression(ad: Ad?) {
            Log.d(TAG, "onLoggingImpression: ")
            rewardVideoAdListenerAdapter.onAdShown()
        }

        // 奖励视频播放完成。
        override fun onRewardedVideoCompleted() {
            Log.d(TAG, "onRewardedVideoCompleted: ")
            rewardVideoAdListenerAdapter.onRewardedVideoCompleted()
            // This listener has no separate reward callback, so completion raises both events,
            // completed first and then reward earned.
            rewardVideoAdListenerAdapter.onRewardEarned()
        }

        override fun onRewardedVideoClosed() {
            Log.d(TAG, "onRewardedVideoClosed: ")
            rewardVideoAdListenerAdapter.onNeedReload()
        }

    }

    private var rewardedVideoAd: RewardedVideoAd? = null

    private fun createAd(adUnitId: String): RewardedVideoAd {
        return RewardedVideoAd(context, adUnitId)
    }

    override fun initialize() {
        AudienceNetworkAds.buildInitSettings(context).initialize()
    }

    override fun load(adConfig: RemoteAdConfig) {
        adConfig.facebookAdUnitId?.let {
            rewardedVideoAd?.destroy()
            val ad = createAd(it)
            // Caching failures are treated as load failures and arrive through adListener.onError,
            // which leads to onRetry.
            val adOption = ad.buildLoadAdConfig()
                    .withFailOnCacheFailureEnabled(true)
                    .withAdListener(adListener)
                    .build()
            ad.loadAd(adOption)
            // The ad is stored as soon as loadAd returns, before loading finishes, so isReady is
            // what reports whether it can be shown.
            rewardedVideoAd = ad
        }
    }

    override fun isReady(): Boolean {
        return rewardedVideoAd?.run {
            // This return leaves isReady itself, and a null ad falls through to the elvis, which
            // gives false.
            return isAdLoaded && !isAdInvalidated
        } ?: false
    }

    override fun show(activity: Activity) {
        if (isReady()) {
            rewardedVideoAd?.show()
        }
    }

    override fun destroy() {
        rewardedVideoAd?.destroy()
        // The field is cleared so that isReady returns false and show does nothing until the next
        // load.
        rewardedVideoAd = null
    }
}
