/*
 * Wraps a server reply that Gson fills from the result, error and data keys; success means a
 * result of 0.
 */
package com.valmelor.global.gamesdk.proguard.api

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(

    @SerializedName("result")
    var code: Int,

    @SerializedName("error")
    var error: String,

    @SerializedName("data")
    var data: T
) {

    /**
     * 是否请求成功
     *
     * @return true or false
     */
    val isSuccess: Boolean
        get() = code == 0
}
