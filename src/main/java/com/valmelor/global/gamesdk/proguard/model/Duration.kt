package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON key "interval" into duration, whatever the property is named.
 */
data class Duration(
    @SerializedName("interval")
    var duration: Int
)
