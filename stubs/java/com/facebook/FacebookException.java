// Stand-in for Facebook SDK: a login, share or Graph failure.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
