/*
 * Rewarded ad config parsed by Gson; the platform id comes from the adwords_id JSON key.
 */
package com.valmelor.global.gamesdk.proguard.ad

import com.google.gson.annotations.SerializedName

data class RemoteAdConfig(
    @SerializedName("adwords_id")
    var platform: Int,
    @SerializedName("googleAdUnitId")
    var googleAdUnitId: String?,
    @SerializedName("facebookAdUnitId")
    var facebookAdUnitId: String?
)
