// Stand-in for Facebook SDK: the token of a login, holding who signed in.
package com.facebook;

public final class AccessToken {
    private final String userId;
    final String name;
    final String email;

    /**
     * Real access tokens carry no name or email.
     */
    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }
}
