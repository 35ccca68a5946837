/*
 * Wraps the JSON "ifbind" flag for a Facebook binding.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class FacebookBindStatus(
    @SerializedName("ifbind")
    var status: Int = 0
) {

    /**
     * Only the value 1 counts as bound; the default 0 does not.
     */
    fun isBound(): Boolean {
        return status == 1
    }
}
