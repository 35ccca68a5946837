/*
 * Turns a request's parameter map into one encrypted string. It adds common game, device and
 * session fields, drops empty values, signs the result, encrypts the password fields, and finally
 * encrypts the whole query string. The order matters: the sign is computed over the plain
 * passwords and all other fields before any encryption, and the sign itself goes inside the
 * encrypted payload. buildSignedParams is the only entry point.
 */
package com.valmelor.global.gamesdk.proguard.api

import android.content.Context
import com.valmelor.global.gamesdk.internal.XX
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.device.DeviceInfo
import com.valmelor.global.gamesdk.proguard.device.EncryptUtils
import com.valmelor.global.gamesdk.proguard.device.LocaleUtils
import java.util.Locale

/** 网络请求的统一处理，添加必要参数、加密、签名等 */
internal class RequestSigner {

    companion object {
        private const val PASSWORD_KEY = "password"
        private const val NEW_PASSWORD_KEY = "newpwd"
    }

    /** 构建统一的参数添加逻辑 */
    fun buildSignedParams(context: Context, parameters: Map<String, String>): String {
        // Works on a copy, so the caller's map is not changed. Common parameters then overwrite
        // caller entries with the same key, including userid and sessionid when a profile is
        // cached.
        var requestParams = parameters.toMutableMap()

        // 1. 添加通用参数
        addCommonParams(context, requestParams)

        // Empty values are dropped before signing, so they appear in neither the sign nor the
        // payload.
        requestParams = requestParams
            .filterValues { it.isNotEmpty() }
            .toMutableMap()

        // 2. 计算签名
        requestParams["sign"] = computeSign(requestParams, AppCredentials.getAppKey(context))

        // 3. 对密码进行加密
        encryptPasswords(requestParams)
        // 4. 对所有参数加密
        return encryptParams(requestParams)
    }

    /** 添加通用参数 */
    private fun addCommonParams(context: Context, parameters: MutableMap<String, String>) {
        parameters["game_id"] = AppCredentials.getAppId(context)
        parameters["channel_id"] = "2"
        DeviceInfo.getAndroidId(context)?.let {
            parameters["android_id"] = it
        }
        AppCache.getGaid()?.let {
            // The cached GAID is sent under the imei key and is omitted when none is cached.
            parameters["imei"] = it
        }
        parameters["mobile_brand"] = DeviceInfo.getBrand()
        parameters["mobile_model"] = DeviceInfo.getModelWithRelease()
        parameters["xk_lang"] = LocaleUtils.getLocaleTag(context)

        // 已登录时附带用户凭证
        AppCache.getUserProfileOrNull()?.run {
            parameters.apply {
                put("userid", userId)
                put("sessionid", token)
            }
        }
    }

    /** DES加密指定参数 */
    private fun encryptPasswords(parameters: MutableMap<String, String>) {
        // 对 password 参数加密
        parameters[PASSWORD_KEY]?.let {
            if (parameters.containsKey(PASSWORD_KEY) && it.isNotEmpty()) {
                parameters[PASSWORD_KEY] = XX.encryptDes(it)
            }
        }

        // 对新密码进行加密
        parameters[NEW_PASSWORD_KEY]?.let {
            if (parameters.containsKey(NEW_PASSWORD_KEY) && it.isNotEmpty()) {
                parameters[NEW_PASSWORD_KEY] = XX.encryptDes(it)
            }
        }
    }

    /** md5 签名 */
    private fun computeSign(parameters: Map<String, String>, saltKey: String): String {
        // For example, {b=2, a=1} with app key K hashes the string a=1&b=2K, and the hex digest is
        // lowercased.
        return EncryptUtils.encryptMD5ToString(buildQueryString(parameters) + saltKey).lowercase(Locale.getDefault())
    }

    private fun buildQueryString(parameters: Map<String, String>): String {
        val sb = StringBuilder()
        // Keys are sorted in natural String order, so uppercase comes before lowercase, and values
        // are joined without URL encoding.
        for ((key, value) in parameters.toSortedMap()) {
            sb.append(key).append("=").append(value).append("&")
        }
        // An empty map yields an empty string.
        return sb.toString().removeSuffix("&")
    }

    /** aes 加密 */
    private fun encryptParams(parameters: Map<String, String>): String =
        XX.encryptAes(buildQueryString(parameters))
}
