/*
 * Receives AppsFlyer attribution callbacks and passes an inviter user id to GameSdk when one
 * arrives on a first launch; conversion failures are only logged, and app-open attribution is
 * ignored.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.valmelor.global.gamesdk.internal.GameSdk

internal class AttributionListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(attrs: Map<String, Any>) {
        Log.d("AppsFlyer", "onConversionDataSuccess: $attrs")
        // Without this key the payload is only logged; with it, is_first_launch must be true and
        // the id non-empty before onInviterReceived runs.
        if(attrs.containsKey("inviter_user_id")) {
            val isFirstLaunch = attrs["is_first_launch"] as Boolean
            val inviterUserId = attrs["inviter_user_id"] as String?
            Log.d("AppsFlyer", "onConversionDataSuccess: isFirstLaunch=$isFirstLaunch , inviterUserId=$inviterUserId")
            if(isFirstLaunch && !inviterUserId.isNullOrEmpty()) {
                GameSdk.instance.onInviterReceived(inviterUserId)
            }
        }
    }

    override fun onConversionDataFail(s: String) {
        Log.e("AppsFlyer", "onConversionDataFail: $s")
    }

    override fun onAppOpenAttribution(map: Map<String, String>) {

    }

    override fun onAttributionFailure(s: String) {

    }
}
