/*
 * Hosts the SDK in a minimal screen: on creation it registers a receiver that prints each SDK
 * event to standard output, then starts a login whose outcome arrives later through that receiver.
 */
package com.valmelor.example.game

import android.app.Activity
import android.os.Bundle
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.UserInfo

/**
 * The game's one screen: it prints every event the SDK reports and asks for a login when it starts.
 */
class GameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes first so the outcome of the login started next has a receiver to
        // reach.
        GameSdk.registerEventReceiver(PrintingReceiver)
        GameSdk.launchLogin()
    }

    object PrintingReceiver : EventReceiver {
        override fun onLoginSucceed(userInfo: UserInfo) = println("onLoginSucceed: $userInfo")
        override fun onLoginFailed() = println("onLoginFailed")
        override fun onLogout() = println("onLogout")
        override fun onPurchaseFailed(errorInfo: String?) = println("onPurchaseFailed: $errorInfo")
        override fun onPurchaseSucceed() = println("onPurchaseSucceed")
        override fun onExitGame() = println("onExitGame")
    }
}
