package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON key "interval" into dutation, whatever the property is named.
 */
data class Duration(
    @SerializedName("interval")
    var dutation: Int
)
