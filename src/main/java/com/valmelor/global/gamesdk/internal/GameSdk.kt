/*
 * Serves as the single entry point the game calls, and initialize must run first because it stores
 * the context that later calls read through the lateinit field. Session state lives in the
 * loggedIn, switchingAccount and loginInProgress flags. login asks the auth service for a profile,
 * and onLoginSucceed caches it, starts play-duration stats, notifies receivers through
 * EventDispatcher and reports stats. Payment, the account center, sharing and tutorial reporting
 * go through ensureLoggedIn, while switchAccount and logout end the session in different ways.
 */
package com.valmelor.global.gamesdk.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener
import com.valmelor.global.gamesdk.OnRewardListener
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.ShareCallback
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.stats.PlayDurationStatsService
import com.valmelor.global.gamesdk.internal.stats.StatsReporterHub
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.internal.ui.account.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import com.valmelor.global.gamesdk.internal.ui.payment.PaymentActivity
import com.valmelor.global.gamesdk.proguard.ad.AdLoaderManager
import com.valmelor.global.gamesdk.proguard.activation.AppInitializer
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.auth.AuthService
import com.valmelor.global.gamesdk.proguard.auth.AuthServiceImpl
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.device.XkLog
import com.valmelor.global.gamesdk.proguard.crash.CrashReporter
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.social.signOutAll
import com.valmelor.global.gamesdk.proguard.ui.toast
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GameSdk private constructor() {
    companion object {
        private const val TAG = "XK-SDK"

        @JvmStatic
        val instance: GameSdk
            get() {
                // The outer null test skips the lock once the instance exists. The inner test
                // stops two threads that both saw null from each creating an instance.
                if (sharedInstance == null) {
                    synchronized(GameSdk::class.java) {
                        if (sharedInstance == null) {
                            sharedInstance = GameSdk()
                        }
                    }
                }
                return sharedInstance!!
            }

        /**
         * Volatile, so a thread reading outside the lock sees the fully published instance.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sharedInstance: GameSdk? = null
    }

    /**
     * Only initialize sets this, so anything that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private val roleReporter: RoleReporter = RoleReporter()
    private var loginController: AuthService? = null
    private var loggedIn = false

    private var rewardAdManager: AdLoaderManager? = null
    private var shareCallback: ShareCallback? = null
    // Set by switchAccount(); the next login() opens the login screen directly.
    private var switchingAccount = false
    /**
     * Blocks a second login() while a profile request is pending. Both result callbacks clear it.
     */
    private var loginInProgress = false

    /**
     * Creates the auth service on first use and reuses it afterwards.
     */
    private fun getLoginController(): AuthService =
        loginController ?: AuthServiceImpl(context).also { loginController = it }

    /**
     * Ends the session for an account switch. Unlike logout, receivers get onLogout and stay
     * registered, and signOutAll is called.
     */
    private fun clearSession() {
        loggedIn = false
        AppCache.clearUserProfile()
        PlayDurationStatsService.stop(context)
        EventDispatcher.notifyLogout()
        signOutAll(context)
    }

    fun initialize(context: Context) {
        XkLog.debug("initialize SDK")
        // Prefers the application context, so the stored context is not tied to one Activity. It
        // falls back to the given context if applicationContext is null.
        this.context = if (context is Application) context else context.applicationContext ?: context
        AppContextHolder.setValue(this.context)
        AppInitializer(this.context).runInitializers()
        // On a repeated initialize the existing ad manager is kept and only its initialize runs
        // again.
        rewardAdManager = (rewardAdManager ?: AdLoaderManager(this.context)).also {
            it.initialize()
        }
        StatsReporterHub.attach(this.context)
        CrashReporter.install(this.context)
        XkLog.debug("SDK initialize finish.")
    }

    fun addEventReceiver(eventReceiver: EventReceiver) {
        EventDispatcher.addReceiver(eventReceiver)
    }

    fun login() {
        XkLog.debug("Launching login.")
        // The checks run in this order: an active session returns first, then a pending account
        // switch opens LoginActivity without a profile request, then an in-flight request blocks
        // duplicates.
        if (loggedIn) {
            Log.w(TAG, "已登录，请勿重复调用登录接口")
            return
        }
        if (switchingAccount) {
            LoginActivity.start(context)
            return
        }
        if (loginInProgress) {
            Log.w(TAG, "Logging in.")
            return
        }
        loginInProgress = true
        // The first lambda is the failure path and the trailing lambda is the success path. Each
        // clears loginInProgress first, so a retry is possible.
        getLoginController().getUserProfile({
            loginInProgress = false
            EventDispatcher.notifyLoginFailed()
        }) {
            loginInProgress = false
            onLoginSucceed(it)
        }
    }

    fun onLoginSucceed(userProfile: UserProfile) {
        loggedIn = true
        // Clearing this sends the next login() back through the profile request instead of
        // LoginActivity.
        switchingAccount = false
        // The profile is cached before receivers are notified, so a receiver that reads userInfo
        // inside onLoginSucceed already finds it.
        AppCache.setUserProfile(userProfile)

        val userInfo = UserInfo(
            userProfile.userId,
            userProfile.token,
            userProfile.thirdPartyBindStatus.googleBindStatus.isBound(),
            userProfile.thirdPartyBindStatus.facebookBindStatus.isBound(),
            userProfile.invitedCount
        )
        PlayDurationStatsService.start(context)
        EventDispatcher.notifyLoginSucceed(userInfo)
        getLoginController().saveUserProfile(userProfile)
        // A new user produces a register event and then a login event. A returning user produces
        // only the login event.
        if (userProfile.isNewUser()) {
            StatsReporterHub.reportRegister()
        }
        StatsReporterHub.reportLogin(userInfo)
        rewardAdManager?.launchLoad()
        // An inviter stored before login is checked now, once. A null or empty id is skipped.
        pendingInviterId?.takeIf { it.isNotEmpty() }?.let(::checkInviteValid)
        pendingInviterId = null
    }

    fun switchAccount() {
        XkLog.debug("切换账号")
        // The flag is set before clearSession. A login() called from an onLogout receiver
        // therefore already sees loggedIn false with the flag set, and it opens LoginActivity.
        switchingAccount = true
        clearSession()
    }

    /**
     * Returns false with a warning when there is no session, and callers then do nothing.
     */
    private fun ensureLoggedIn(): Boolean {
        if (!loggedIn) {
            Log.w(TAG, "未登录，请先调用登录接口")
        }
        return loggedIn
    }

    fun purchase(purchaseParams: PurchaseParams) {
        // These checks run before the login check, so a missing field throws
        // IllegalArgumentException even when logged out.
        require(!purchaseParams.productName.isNullOrEmpty()) { "PurchaseParams#productName is null or empty" }
        require(!purchaseParams.orderId.isNullOrEmpty()) { "PurchaseParams#orderId is null or empty" }
        require(!purchaseParams.serverName.isNullOrEmpty()) { "PurchaseParams#serverName is null or empty" }
        if (ensureLoggedIn()) {
            PaymentActivity.start(context, purchaseParams)
        }
    }

    fun openAccountCenter() {
        if (ensureLoggedIn()) {
            AccountCenterActivity.start(context)
        }
    }

    fun openFaq() {
        FAQActivity.start(context)
    }

    fun openMessenger() {
        if (!ensureLoggedIn()) return
        // Nothing happens without a cached profile or with a null or empty website.
        val profile = AppCache.getUserProfileOrNull() ?: return
        if (!profile.website.isNullOrEmpty()) {
            val messengerUri = "fb-messenger://user/" + profile.website
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(messengerUri))
            // The stored context is not an Activity, so starting an activity from it requires
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (ignored: Exception) {
                context.toast(R.string.floater_hint_install_messenger)
            }
        }
    }

    fun reportRole(roleInfo: RoleInfo) {
        require(!roleInfo.id.isNullOrEmpty()) { "RoleInfo#id is null or empty." }
        require(!roleInfo.userId.isNullOrEmpty()) { "RoleInfo#userId is null or empty." }
        require(!roleInfo.name.isNullOrEmpty()) { "RoleInfo#name is null or empty." }
        require(!roleInfo.serverId.isNullOrEmpty()) { "RoleInfo#serverId is null or empty." }
        require(!roleInfo.serverName.isNullOrEmpty()) { "RoleInfo#serverName is null or empty." }

        // Role reporting needs a session, but the level is reported either way. With no cached
        // profile, the register time is sent as 0.
        if (loggedIn) {
            roleReporter.reportRole(roleInfo)
        }
        val profile = AppCache.getUserProfileOrNull()
        StatsReporterHub.reportLevel(roleInfo.level, profile?.registerTime ?: 0)
    }

    /**
     * Unlike switchAccount, receivers get onExitGame instead of onLogout and are then removed, so
     * addEventReceiver must be called again to hear later events.
     */
    fun logout() {
        loggedIn = false
        AppCache.clearUserProfile()
        PlayDurationStatsService.stop(context)
        EventDispatcher.notifyExitGame()
        EventDispatcher.clearReceivers()
    }

    fun reportTutorialCompleted() {
        if (ensureLoggedIn()) {
            StatsReporterHub.reportTutorialCompleted()
        }
    }

    fun share(callback: ShareCallback) {
        if (ensureLoggedIn()) {
            // The callback stays stored until a later share() replaces it, and onShareResult
            // delivers to it.
            shareCallback = callback
            ShareActivity.start(context)
        }
    }

    val userInfo: UserInfo?
        get() {
            // Rebuilt from the cache on every read. It is null when logged out or when nothing is
            // cached.
            if (!loggedIn) {
                return null
            }
            val profile = AppCache.getUserProfileOrNull() ?: return null
            return UserInfo(
                profile.userId,
                profile.token,
                profile.thirdPartyBindStatus.googleBindStatus.isBound(),
                profile.thirdPartyBindStatus.facebookBindStatus.isBound(),
                profile.invitedCount
            )
        }

    /**
     * False until initialize has created the ad manager.
     */
    fun isRewardAdReady(): Boolean = rewardAdManager?.isReady() ?: false

    fun showRewardAd(activity: Activity, listener: OnRewardListener) {
        // Before initialize this does nothing, and the listener is never called.
        rewardAdManager?.showRewardAd(activity, listener)
    }

    fun fetchPushToken(listener: FirebaseMessageTokenListener) {
        // The task completes asynchronously, and PushTokenCallback passes its outcome to the
        // listener.
        val task = FirebaseMessaging.getInstance().token
        task.addOnCompleteListener(PushTokenCallback(listener))
    }

    // Inviter received before login; checked once login succeeds.
    private var pendingInviterId: String? = null

    fun onInviterReceived(inviterUserId: String) {
        Log.d(TAG, "Check invite valid. inviterUserId=$inviterUserId")
        // When logged out, the id is stored and replaces any earlier pending one, so only the
        // latest id is checked after login.
        if (loggedIn) {
            checkInviteValid(inviterUserId)
        } else {
            pendingInviterId = inviterUserId
        }
    }

    private fun checkInviteValid(inviterUserId: String) {
        Log.d(TAG, "Check invite valid. inviterUserId=$inviterUserId")
        // The request is launched on GlobalScope and its result is not used. An exception is only
        // printed.
        GlobalScope.launch {
            try {
                ApiClient.apiService.checkInvite(inviterUserId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun trackRevenue(amount: Int, currencyCode: String?) {
        EventDispatcher.notifyPurchaseSucceed()
        // A null currency code is sent as "HKD", so trackRevenue(499, null) reports 499 with
        // "HKD". Receivers are notified before the report.
        StatsReporterHub.reportPurchase(amount, currencyCode ?: "HKD")
    }

    fun reportPurchaseFailure(message: String) {
        EventDispatcher.notifyPurchaseFailed(message)
    }

    fun onShareResult(success: Boolean) {
        // Without a callback from share(), the result is dropped.
        if (shareCallback != null) {
            if (success) {
                shareCallback?.onShareSuccess()
            } else {
                shareCallback?.onShareFailed()
            }
        }
    }
}
