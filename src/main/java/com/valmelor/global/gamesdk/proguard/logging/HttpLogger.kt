package com.valmelor.global.gamesdk.proguard.logging

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

class HttpLogger : HttpLoggingInterceptor.Logger {
    /**
     * 判断是否为 JSON 格式的字符串
     */
    private fun isJsonMessage(message: String): Boolean {
        // Only the first and last characters are checked; parsing decides the rest.
        return (message.startsWith("{") && message.endsWith("}"))
            || (message.startsWith("[") && message.endsWith("]"))
    }

    override fun log(message: String) {
        if (isJsonMessage(message)) {
            // Top-level arrays and malformed JSON fail in JSONObject and are logged as they are.
            try {
                // 如果消息是 JSON，格式化它
                val json = JSONObject(message)
                Log.d("OkHttp", json.toString(2)) // 使用 indentFactor 为 2 来美化 JSON
            } catch (e: Exception) {
                Log.d("OkHttp", message)
            }
        } else {
            Log.d("OkHttp", message)
        }
    }
}
