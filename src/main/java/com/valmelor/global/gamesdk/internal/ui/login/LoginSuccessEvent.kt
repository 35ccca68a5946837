/*
 * Carries the result of a successful login: the user profile, whether the user is new, how they
 * registered and whether a third-party login was used.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import com.valmelor.global.gamesdk.proguard.model.UserProfile

/**
 * 登录成功事件数据类
 */
internal data class LoginSuccessEvent(
    val userProfile: UserProfile,
    val isNewUser: Boolean = false,
    val registerMethod: String? = null,
    val isThirdPartyLogin: Boolean = false  // 标记是否是第三方登录
) {
    /**
     * Equality and hashCode use only userProfile.userId, so events for the same user with
     * different isNewUser or registerMethod values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoginSuccessEvent

        if (userProfile.userId != other.userProfile.userId) return false

        return true
    }

    override fun hashCode(): Int {
        return userProfile.userId.hashCode()
    }
}
