/*
 * Rewrites outgoing POST form requests so the server receives one signed payload instead of
 * separate fields. The field names and values are collected still URL-encoded and passed with the
 * context to RequestSigner. The signer's string then becomes the only field, data. The device user
 * agent is set as the header only when it is non-empty and matches nothing in containsChinese, and
 * all other requests pass through unchanged.
 */
package com.valmelor.global.gamesdk.proguard.logging

import android.content.Context
import android.text.TextUtils
import com.valmelor.global.gamesdk.proguard.api.RequestSigner
import com.valmelor.global.gamesdk.proguard.device.DeviceInfo
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.util.regex.Pattern

class FormSignInterceptor(private val context: Context) : Interceptor {
    private val signer = RequestSigner()

    private fun containsChinese(str: String?): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        // Matches CJK ideographs and several full-width punctuation marks, and also a literal |
        // because the bars sit inside the character class.
        val p = Pattern.compile("[\u4e00-\u9fa5|！|，|。|（|）|《|》|“|”|？|：|；|【|】]")
        return p.matcher(str).find()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalBody = originalRequest.body
        if (originalRequest.method != "POST" || originalBody !is FormBody) {
            return chain.proceed(originalRequest)
        }

        val params = mutableMapOf<String, String>().apply {
            // Repeated field names collapse into one key, and the last value wins.
            repeat(originalBody.size) { index ->
                put(originalBody.encodedName(index), originalBody.encodedValue(index))
            }
        }
        val signedParams = signer.buildSignedParams(context, params)
        val newBody = FormBody.Builder()
            .add("data", signedParams)
            .build()

        val newRequestBuilder = originalRequest.newBuilder()
            .method(originalRequest.method, newBody)
        val userAgent = DeviceInfo.getUserAgent(context)
        if (!userAgent.isNullOrEmpty() && !containsChinese(userAgent)) {
            newRequestBuilder.header("User-Agent", userAgent)
        }
        return chain.proceed(newRequestBuilder.build())
    }
}
