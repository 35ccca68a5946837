/*
 * Carries one username, read from the JSON key "username".
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class MissedAccount(
    @SerializedName("username")
    var username: String
)
