package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

/**
 * 代表用户的个人资料数据模型。
 *
 * @param userId 用户 ID
 * @param token 登录 session
 * @param username 用户名
 * @param email 用户邮箱
 * @param password 用户密码
 * @param newUser 是否第一次玩游戏（1: 是）
 * @param unreadMsgCount 未读消息数量
 * @param fbUserId Facebook 用户 ID
 * @param fbUsername Facebook 用户名
 * @param fbBindState 是否绑定了 Facebook（1: 是）
 * @param messengerUid Messenger 客服 ID
 * @param website 网站
 * @param facebookPageUrl Facebook 主页
 * @param registerTime 注册时间
 * @param thirdPartyBindStatus 第三方绑定状态
 * @param invitedCount 邀请数量
 */
data class UserProfile(
    @SerializedName("userid") var userId: String,
    @SerializedName("sessionid") var token: String,
    @SerializedName("username") var username: String,
    @SerializedName("email") var email: String?,
    @SerializedName("password") var password: String?,
    @SerializedName("first_play_game") var newUser: Int,
    @SerializedName("unread_message") var unreadMsgCount: Int,

    @SerializedName("fb_userid") var fbUserId: String?,
    @SerializedName("fb_name") var fbUsername: String?,
    @SerializedName("bind_fb") var fbBindState: Int,
    @SerializedName("messenger_kefu_id") var messengerUid: String?,
    @SerializedName("website") var website: String?,
    @SerializedName("fans") var facebookPageUrl: String?,
    @SerializedName("regdate") var registerTime: Int,
    @SerializedName("bind_list") var thirdPartyBindStatus: ThirdPartyBindStatus,
    @SerializedName("invited_count") var invitedCount: Int,
) {
    /**
     * True only when an email is present and non-empty; both null and "" count as no email.
     */
    fun hasEmail() = !email.isNullOrEmpty()

    /**
     * Only the value 1 means bound; 0 or any other value is treated as not bound.
     */
    fun isFbBound() = fbBindState == 1

    /**
     * Only 1 marks a first-time player; any other value is a returning user.
     */
    fun isNewUser() = newUser == 1
}
