/*
 * Nests the Google and Facebook bind flags, read from the JSON keys "googleKey" and "facebookKey".
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class ThirdPartyBindStatus(
    @SerializedName("googleKey")
    var googleBindStatus: GoogleBindStatus,
    @SerializedName("facebookKey")
    var facebookBindStatus: FacebookBindStatus
)
