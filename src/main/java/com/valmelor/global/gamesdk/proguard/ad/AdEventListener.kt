/*
 * Callbacks an ad controller raises about the rewarded ad lifecycle and reloading.
 */
package com.valmelor.global.gamesdk.proguard.ad

interface AdEventListener {

    fun onRetry()

    fun onAdShown()

    fun onAdClicked()

    fun onRewardedVideoCompleted()

    fun onRewardEarned()

    fun onNeedReload()
}
