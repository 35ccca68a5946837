/*
 * Coordinates rewarded ads across one Google controller and one Facebook controller. launchLoad
 * fetches a remote config and passes it to every controller. showRewardAd uses that stored config
 * to pick a controller and show it. Both controllers report through one shared listener, which
 * sends events to the reporter, forwards rewards to the caller and triggers reloads.
 */
package com.valmelor.global.gamesdk.proguard.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valmelor.global.gamesdk.OnRewardListener
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.adloader.FacebookAdLoader
import com.valmelor.global.gamesdk.proguard.adloader.GoogleAdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdLoaderManager(context: Context) {

    private val loaders = HashMap<AdPlatform, AdController>(2)
    private var remoteConfig: RemoteAdConfig? = null
    private var rewardListener: OnRewardListener? = null
    private val adEventReporter = AdEventReporter()

    /**
     * Both controllers share this listener, so events from either network reach the same reporter,
     * reward listener and retry counter.
     */
    private val callback = object : AdEventListener {

        private var retryCount = 0
        private fun currentPlatformId() : Int{
            // Without a config, falls back to GOOGLE.
            return remoteConfig?.platform ?: AdPlatform.GOOGLE.value
        }
        // The counter is never reset, so at most three retry loads happen per manager instance.
        override fun onRetry() {
            if (retryCount < MAX_RETRY_COUNT) {
                Log.d(TAG, "重新加载广告，重试次数=$retryCount")
                launchLoad()
                retryCount++
            }
        }

        override fun onAdShown() {
            adEventReporter.showAd(currentPlatformId(), AdFormat.REWARDED)
        }
        override fun onAdClicked() {
            adEventReporter.clickAd(currentPlatformId(),AdFormat.REWARDED)
        }

        override fun onRewardedVideoCompleted() {
            adEventReporter.successShowAd(currentPlatformId())
        }

        override fun onRewardEarned() {
            rewardListener?.onReward()
        }

        override fun onNeedReload() {
            launchLoad()
        }
    }

    companion object {
        private const val TAG = "AdLoaderManager"
        private const val MAX_RETRY_COUNT = 3
    }

    init {
        loaders[AdPlatform.GOOGLE] = GoogleAdLoader(context, callback)
        loaders[AdPlatform.FACEBOOK] = FacebookAdLoader(context, callback)
    }

    fun initialize() {
        for (entry in loaders.entries) {
            entry.value.initialize()
        }
    }

    /**
     * Runs on the main thread. It returns early while any controller is already ready, so no new
     * config is fetched then.
     */
    fun launchLoad() : Job = GlobalScope.launch(Dispatchers.Main) {

        if (isReady()) {
            return@launch
        }

        delay(1000)
        // The config is overwritten even with null, so after a failed fetch showRewardAd does
        // nothing until a later load succeeds.
        remoteConfig = requestRemoteConfig()
        if (remoteConfig == null) {
            return@launch
        }

        for (entry in loaders.entries) {
            entry.value.load(remoteConfig!!)
        }
    }

    /**
     * True when at least one controller is ready, not necessarily the one the config names.
     */
    fun isReady() :Boolean {
        var isLoaded = false
        for (entry in loaders.entries) {
            if (entry.value.isReady()) {
               isLoaded = true
            }
        }
        return isLoaded
    }

    fun showRewardAd(activity: Activity, listener: OnRewardListener) {
        if (remoteConfig == null) {
            return
        }
        val loader = getLoaderForPlatform(remoteConfig!!.platform)
        loader ?: return
        // The listener is stored before show so that a later onRewardEarned callback from the
        // controller reaches it.
        rewardListener = listener
        loader.show(activity)
        adEventReporter.preloadAd(AdFormat.REWARDED)
    }

    fun destroy() {
        // With the listener cleared, rewards reported after destroy are dropped.
        rewardListener = null
        for (entry in loaders.entries) {
            entry.value.destroy()
        }
    }

    /**
     * Returns the config only on ApiResult.Success. Any other result or a thrown exception yields
     * null.
     */
    private suspend fun requestRemoteConfig(): RemoteAdConfig? {
        try {
            val result = ApiClient.apiService.getAdvert(AdFormat.REWARDED.format).toResult()
            return if (result is ApiResult.Success) {
                result.data
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Prefers the configured platform when it is ready, and otherwise returns the other one
     * without checking readiness. For example, platform 1 with Facebook not ready returns Google.
     * An unknown id such as 0 maps to NONE, which is not in the map, so Google is returned.
     */
    private fun getLoaderForPlatform(platform: Int): AdController? {
        val targetPlatform = AdPlatform.fromValue(platform)
        val loader = loaders[targetPlatform]
        if (loader?.isReady() == true) {
            return loader
        }

        val theOtherPlatform =
            if (targetPlatform == AdPlatform.GOOGLE) AdPlatform.FACEBOOK else AdPlatform.GOOGLE
        return loaders[theOtherPlatform]
    }
}
