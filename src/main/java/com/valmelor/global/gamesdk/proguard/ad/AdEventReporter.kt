package com.valmelor.global.gamesdk.proguard.ad

import com.valmelor.global.gamesdk.proguard.api.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sends ad lifecycle reports to the server, one coroutine per report. Each method returns its Job,
 * so a caller may join or cancel it, and the ad format travels as its format value.
 */
class AdEventReporter {
    /**
     * 前端通知后端预加载广告
     */
    fun preloadAd(adFormat: AdFormat): Job {
        // Fire-and-forget on GlobalScope, not tied to any lifecycle; failures are only printed and
        // never reach the caller.
        return GlobalScope.launch {
            try {
                // A preload sends only the format; no platform goes with it.
                ApiClient.apiService.adQuery(adFormat.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 前端通知后端广告展示
     */
    fun showAd(platform: Int, adFormat: AdFormat): Job {
        // Same pattern as preloadAd: platform and format go to showAd, and any exception stops at
        // the catch.
        return GlobalScope.launch {
            try {
                ApiClient.apiService.showAd(platform, adFormat.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 前端通知后端广告点击
     */
    fun clickAd(platform: Int, adFormat: AdFormat): Job {
        // Reports a click through clickAd.
        return GlobalScope.launch {
            try {
                ApiClient.apiService.clickAd(platform, adFormat.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Always sends the rewarded format through successShowAd.
     */
    fun successShowAd(platform: Int): Job {
        return GlobalScope.launch {
            try {
                ApiClient.apiService.successShowAd(platform,AdFormat.REWARDED.format)
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
