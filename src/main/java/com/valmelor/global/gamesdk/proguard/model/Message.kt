/*
 * Maps one message JSON object, renaming keys such as "desc" and "createtime" to clearer property
 * names.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("id")
    var id: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("desc")
    var summary: String,
    @SerializedName("message")
    var content: String,
    @SerializedName("createtime")
    var timestamp: Int,
    @SerializedName("isread")
    var readState: Int
) {

    /**
     * Only a readState of 1 counts as read; any other value means unread.
     */
    fun isRead(): Boolean {
        return readState == 1
    }
}
