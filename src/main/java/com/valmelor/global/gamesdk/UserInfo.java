/*
 * Immutable snapshot of the logged-in account: user id, access token, Google and Facebook binding
 * flags and an invite count. It is the type delivered by EventReceiver.onLoginSucceed and returned
 * by GameSdk.getUserInfo.
 */
package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;

@Keep
public final class UserInfo {

    // 用户id
    private final String userId;
    // 访问密钥
    private final String accessToken;
    // 是否绑定Google
    private final boolean isBoundGoogle;
    // 是否绑定facebook
    private final boolean isBoundFacebook;
    // 被邀请数量
    private final int invitedCount;

    /**
     * Stores every value exactly as passed, with no null or range checks, so a null id or token
     * stays null.
     */
    public UserInfo(String userId, String accessToken, boolean isBoundGoogle,
                    boolean isBoundFacebook, int invitedCount) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.isBoundGoogle = isBoundGoogle;
        this.isBoundFacebook = isBoundFacebook;
        this.invitedCount = invitedCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isBoundGoogle() {
        return isBoundGoogle;
    }

    public boolean isBoundFacebook() {
        return isBoundFacebook;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    @Override
    public String toString() {
        // Includes every field, the access token among them, so anything that logs this string
        // records the token as well.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", isBoundGoogle=" + isBoundGoogle +
                ", isBoundFacebook=" + isBoundFacebook +
                ", invitedCount=" + invitedCount +
                '}';
    }
}
