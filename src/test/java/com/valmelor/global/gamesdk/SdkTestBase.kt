/*
 * Gives each SDK test a clean simulated process and shared helpers. The receiver appends one
 * string per SDK callback to events. newProcess clears the SDK's static state and restarts the
 * host. The idle helpers pump the main looper while work on other threads finishes. Tests call
 * loginAsGuest to reach a logged-in state before exercising other calls.
 */
package com.valmelor.global.gamesdk

import com.android.billingclient.api.BillingClient
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessaging
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.valmelor.example.game.RobolectricHost
import com.valmelor.global.gamesdk.internal.EventDispatcher
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.store.AccountRepository
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Each test starts as a new app process: the SDK's statics are dropped, the stand-ins' test hooks
 * are cleared and the host starts the SDK through its manifest's providers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled only after a test registers receiver, as loginAsGuest does; entries look like
     * "login:" followed by the user id.
     */
    val events = mutableListOf<String>()

    val receiver = object : EventReceiver {
        override fun onLoginSucceed(userInfo: UserInfo) { events += "login:${userInfo.userId}" }
        override fun onLoginFailed() { events += "loginFailed" }
        override fun onLogout() { events += "logout" }
        override fun onPurchaseFailed(errorInfo: String?) { events += "purchaseFailed:$errorInfo" }
        override fun onPurchaseSucceed() { events += "purchaseSucceed" }
        override fun onExitGame() { events += "exitGame" }
    }

    @Before
    fun startProcess() {
        GameServer.reset()
        BillingClient.setPurchaseAnswer(false)
        FirebaseMessaging.setTokenFailure(null)
        AppsFlyerLib.setInstallReferrerLink(null)
        newProcess()
    }

    /** A new process over the same app data. */
    fun newProcess() {
        for ((owner, field) in listOf(com.valmelor.global.gamesdk.internal.GameSdk::class.java to "sharedInstance",
                AccountRepository::class.java to "instance")) {
            // Nulling these singletons before RobolectricHost.start lets the providers it creates
            // build the SDK anew rather than reuse an earlier test's objects; stored app data is
            // left as it is.
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        AccountNotifyActivity::class.java.getDeclaredField("visible").apply { isAccessible = true }.set(null, false)
        AppCache.clearUserProfile()
        // Without this, receivers registered before the new process would still hear its events.
        EventDispatcher.clearReceivers()
        // A new process has a new ProcessLifecycleOwner: no activity of an earlier test counts as started.
        val owner = ProcessLifecycleOwner.get()
        // Zero counters, with pause and stop marked as already sent, make the next started
        // activity dispatch ON_START again, as in a fresh process.
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true,
                "mStopSent" to true, "mRegistry" to LifecycleRegistry(owner))) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        RobolectricHost.start()
        idle()
    }

    /**
     * done is true at once, so this runs the main looper a single time.
     */
    fun idle() = RobolectricHost.idleUntil { true }

    fun idleUntil(done: () -> Boolean) = RobolectricHost.idleUntil(done = done)

    /**
     * Waits up to 10 seconds for GameServer to receive a request to path, idling between checks,
     * and returns that request.
     */
    fun awaitRequest(path: String) = GameServer.awaitRequest(path, 10_000) { idle() }

    /** Logs in as a new guest, as a game does at start, and returns the user. */
    fun loginAsGuest(): UserInfo {
        GameSdk.registerEventReceiver(receiver)
        GameSdk.launchLogin()
        idleUntil { GameSdk.getUserInfo() != null }
        return GameSdk.getUserInfo()!!
    }
}
