package com.valmelor.globalsdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Register an implementation through XKGlobalSDK.registerSDKEventReceiver. Every method is
 * abstract, so implementers must handle all six events, including onExitGame.
 */
@Keep
public interface XKSDKEventReceiver {

    /**
     * User is login successfully
     *
     * @param userToken logged-in user
     */
    void onLoginSucceed(@NonNull UserToken userToken);

    /**
     * User sign-in failed
     */
    void onLoginFailed();

    /**
     * User has logged out
     */
    void onLogout();

    /**
     * Purchase failed
     *
     * @param msg failed msg
     */
    void onPurchaseFailed(String msg);

    /**
     * Purchase succeeded
     */
    void onPurchaseSucceed();

    void onExitGame();

}
