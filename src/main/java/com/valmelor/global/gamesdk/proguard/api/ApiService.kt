/*
 * Declares the Retrofit endpoints the SDK posts to. They cover login and session checks,
 * activation, tracking and crash reports, heartbeat and play-time reporting, game role updates,
 * ordering and Google purchase verification, and ad configuration and ad event reporting. Every
 * endpoint is a form-encoded POST whose body fields are named one by one with @Field or passed
 * whole through @FieldMap. Most endpoints return the shared ApiResponse wrapper. Most are suspend
 * functions. heartbeat and reportCrash return a Call instead, which can be executed or enqueued
 * outside a coroutine.
 */
package com.valmelor.global.gamesdk.proguard.api

import com.valmelor.global.gamesdk.proguard.ad.RemoteAdConfig
import com.valmelor.global.gamesdk.proguard.model.Duration
import com.valmelor.global.gamesdk.proguard.model.Order
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

internal interface ApiService {

    /** 校验登录状态 */
    @FormUrlEncoded
    @POST("Auth/checkLogin")
    suspend fun checkLogin(
        @Field("userid") uid: String,
        @Field("sessionid") token: String
    ): ApiResponse<UserProfile>

    /** 账号密码登录 */
    @FormUrlEncoded
    @POST("Auth/login")
    suspend fun login(
        @Field("username") account: String,
        @Field("password") password: String
    ): ApiResponse<UserProfile>

    /** 游戏首次登录验证 */
    @FormUrlEncoded
    @POST("Auth/firstLogin")
    suspend fun firstLogin(
        @FieldMap params: Map<String, String> = emptyMap()
    ): ApiResponse<UserProfile>

    /** 游戏第三方登录接口 */
    @FormUrlEncoded
    @POST("Auth/third_login")
    suspend fun thirdLogin(
        @Field("unionid") unionId: String,
        @Field("nickname") nickname: String,
        @Field("email") email: String?,
        @Field("source_name") platform: String // 第三方平台名称
    ): ApiResponse<UserProfile>

    /** 绑定第三方账号 */
    @FormUrlEncoded
    @POST("Index/bindThirdAccount")
    suspend fun bindThirdAccount(
        @Field("source_name") platform: String, // 第三方平台名称
        @Field("unionid") unionId: String,
        @Field("nickname") nickname: String,
        @Field("email") email: String?
    ): ApiResponse<Unit>

    /** 激活上报 */
    @FormUrlEncoded
    @POST("Auth/activate")
    suspend fun activate(
        @FieldMap params: Map<String, String> = emptyMap()
    ): ApiResponse<Unit?>

    /** 心跳接口 */
    @FormUrlEncoded
    @POST
    fun heartbeat(
        @Url url: String = "https://health.example/Health/health",
        @Field("duration") duration: Int
    ): Call<ApiResponse<Duration>>

    /** 上报游戏时长 */
    @FormUrlEncoded
    @POST
    suspend fun reportPlayDuration(
        @Url url: String = "https://health.example/Health/gameDuration",
        @Field("duration") duration: Int
    ): ApiResponse<Unit>

    /** 事件上报 */
    @FormUrlEncoded
    @POST("Auth/track")
    suspend fun trackEvent(
        @Field("event") action: Int,
        @Field("message") message: String
    ): ApiResponse<Unit>

    /** 崩溃日志上报 */
    @FormUrlEncoded
    @POST("Auth/crash")
    fun reportCrash(
        @Field("crash_log") log: String,
        @Field("mobile_model") model: String,
        @Field("version") version: String
    ): Call<ApiResponse<Unit>>

    /** 游戏角色上报 */
    @FormUrlEncoded
    @POST("Index/updateGameRole")
    suspend fun updateGameRole(@FieldMap params: Map<String, String>): ApiResponse<Unit>

    /** 订单补单 */
    @FormUrlEncoded
    @POST
    suspend fun repairPurchase(
        @Url url: String = "https://pay.example/Respond/google_repay",
        @FieldMap params: Map<String, String>
    ): ApiResponse<Unit?>

    /** 下单接口 */
    @FormUrlEncoded
    @POST("Index/placeOrder")
    suspend fun placeOrder(@FieldMap params: Map<String, String>): ApiResponse<Order>

    /** 商品订单验证 */
    @FormUrlEncoded
    @POST
    suspend fun verifyProductPurchase(
        @Url url: String = "https://pay.example/Respond/google_verify",
        @FieldMap params: Map<String, String>
    ): ApiResponse<Unit?>

    /** Google 订阅商品订单验证 */
    @FormUrlEncoded
    @POST
    suspend fun verifySubsPurchase(
        @Url url: String = "https://pay.example/Respond/google_verify_sub",
        @FieldMap params: Map<String, String>
    ): ApiResponse<Unit?>

    /** 通知订单支付成功 */
    @FormUrlEncoded
    @POST
    suspend fun notifyPurchaseSucceed(
        @Url url: String = "https://pay.example/Respond/google_notify",
        @FieldMap params: Map<String, String>
    ): ApiResponse<Unit?>

    /**
     * Sends one free-form log string for Google orders. The payload type is Unit?, so only the
     * ApiResponse wrapper carries meaning.
     */
    @FormUrlEncoded
    @POST("Index/addGoogleOrderLog")
    suspend fun addGoogleOrderLog(@Field("log") log: String): ApiResponse<Unit?>

    /** 获取广告 [adFormat]类型 */
    @FormUrlEncoded
    @POST("Advert/getAdvertV2")
    suspend fun getAdvert(@Field("adtype_alias") adFormat: String): ApiResponse<RemoteAdConfig?>

    /**
     * Takes the same adtype_alias field as getAdvert but returns no payload, so callers learn only
     * what the ApiResponse wrapper reports.
     */
    @FormUrlEncoded
    @POST("Advert/adQuery")
    suspend fun adQuery(@Field("adtype_alias") alias: String): ApiResponse<Unit>

    /** 广告展示 */
    @FormUrlEncoded
    @POST("Advert/show")
    suspend fun showAd(
        @Field("adwords_id") platform: Int,
        @Field("adtype_alias") alias: String
    ): ApiResponse<Unit>

    /** 广告点击 */
    @FormUrlEncoded
    @POST("Advert/click")
    suspend fun clickAd(
        @Field("adwords_id") platform: Int,
        @Field("adtype_alias") alias: String
    ): ApiResponse<Unit>

    /** 广告展示成功 */
    @FormUrlEncoded
    @POST("Advert/succ_show")
    suspend fun successShowAd(
        @Field("adwords_id") platform: Int,
        @Field("adtype_alias") alias: String
    ): ApiResponse<Unit>

    /** 拉新 */
    @FormUrlEncoded
    @POST("Index/checkInvite")
    suspend fun checkInvite(@Field("inviter_user_id") inviterUserId: String): ApiResponse<Unit>
}
