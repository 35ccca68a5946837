/*
 * Runs the login flows end to end against the test server: a first launch that creates a guest,
 * and a saved session that logs in again until the server forgets it. It also covers switching
 * account, account-and-password login, Google and Facebook sign-in, and the actions the login
 * screen tracks. A wrapped event receiver collects every UserInfo while passing all events on to
 * the base receiver. Helpers read the saved token and accounts from AccountRepository by blocking
 * on its calls.
 */
package com.valmelor.global.gamesdk.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.store.AccountRepository
import com.valmelor.global.gamesdk.stub.GameServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginJobsTest : SdkTestBase() {
    /**
     * Every UserInfo delivered to onLoginSucceed, in order.
     */
    private val users = mutableListOf<UserInfo>()
    /**
     * Delegates every event to the base receiver and only adds the capture in onLoginSucceed, so
     * events keeps filling as in other tests.
     */
    private val infoReceiver = object : EventReceiver by receiver {
        override fun onLoginSucceed(userInfo: UserInfo) { users += userInfo; receiver.onLoginSucceed(userInfo) }
    }

    private fun repo() = AccountRepository.getInstance(app)
    /**
     * runBlocking bridges the repository's suspend calls; tests poll these with idleUntil because
     * saving happens in the background.
     */
    private fun savedToken() = runBlocking { repo().getToken() }
    private fun savedAccounts() = runBlocking { repo().getAllAccounts() }
    /**
     * Event code and message of every track request, so a test can wait for one action with its
     * message.
     */
    private fun tracked() = GameServer.requestsTo("Auth/track").map { it.params["event"] to it.params["message"] }

    private fun launch() {
        // Registering before launchLogin makes sure the login result reaches infoReceiver.
        GameSdk.registerEventReceiver(infoReceiver)
        GameSdk.launchLogin()
    }

    /** The login screen as a player meets it: after a switch of account the next login opens it. */
    private fun openLoginScreen(): Activity {
        // A guest login and its saved account come first, so the screen has an account to offer.
        // switchAccount then keeps launchLogin from logging in silently and makes it start the
        // screen.
        loginAsGuest()
        idleUntil { savedAccounts().isNotEmpty() }
        GameSdk.switchAccount()
        GameSdk.launchLogin()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.text(id: Int) = findViewById<EditText>(id).text.toString()
    /**
     * Fills both fields and presses login; click idles the main looper afterwards.
     */
    private fun Activity.type(account: String, password: String) {
        findViewById<EditText>(R.id.account_edit).setText(account)
        findViewById<EditText>(R.id.password_edit).setText(password)
        click(R.id.login)
    }

    @Test
    fun firstLaunchMakesAGuestAndLogsIn() {
        launch()
        idleUntil { users.isNotEmpty() }
        // awaitRequest confirms that the login went through firstLogin, which creates the guest.
        awaitRequest("Auth/firstLogin")
        // The last account the server created is the guest made by this launch.
        val guest = GameServer.accounts.last()
        val user = users.single()
        assertEquals(guest.userid to guest.sessionid, user.userId to user.accessToken)
        assertFalse(user.isBoundGoogle || user.isBoundFacebook)
        assertEquals(user.toString(), GameSdk.getUserInfo().toString())
        // The token and the account are saved in the background, so the test waits for both before
        // reading them.
        idleUntil { savedToken() != null && savedAccounts().isNotEmpty() }
        assertEquals(guest.userid to guest.sessionid, savedToken()!!.let { it.uid to it.token })
        assertEquals(guest.username to guest.password, savedAccounts().single().let { it.username to it.password })
        // A second launch while logged in does nothing.
        GameSdk.launchLogin()
        idle()
        // Counting both login routes shows the second launch sent neither.
        assertEquals(1, GameServer.requestsTo("Auth/firstLogin").size + GameServer.requestsTo("Auth/checkLogin").size)
        assertEquals(1, users.size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun savedSessionLogsInAgainUntilTheServerForgetsIt() {
        val guest = loginAsGuest()
        idleUntil { savedToken() != null }
        // Binding Google on the server only makes the next login report isBoundGoogle true,
        // showing the flags come from checkLogin's answer and not from saved data.
        GameServer.account(guest.userId)!!.googleBound = true
        newProcess()
        launch()
        idleUntil { users.isNotEmpty() }
        // The new process has no user in memory, so launch logs in with the saved uid through
        // checkLogin.
        assertEquals(guest.userId, awaitRequest("Auth/checkLogin").params["userid"])
        assertEquals(guest.accessToken, users[0].accessToken)
        assertTrue(users[0].isBoundGoogle)
        assertFalse(users[0].isBoundFacebook)
        assertEquals(users[0].toString(), GameSdk.getUserInfo().toString())

        GameServer.expireSession(guest.userId)
        newProcess()
        // Clearing events lets the check see only what this launch produced.
        events.clear()
        launch()
        idleUntil { events.isNotEmpty() }
        // After the server forgets the session, loginFailed is the only event, and the saved token
        // is gone as well.
        assertEquals(listOf("loginFailed"), events)
        assertNull(GameSdk.getUserInfo())
        assertNull(savedToken())
    }

    @Test
    fun switchAccountLogsOutAndOpensTheLoginScreen() {
        loginAsGuest()
        GameSdk.switchAccount()
        assertEquals("logout", events.last())
        // The cached profile is cleared along with the user info.
        assertNull(AppCache.getUserProfileOrNull())
        assertNull(GameSdk.getUserInfo())
        GameSdk.launchLogin()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // After a switch, launchLogin opens the screen without trying the old session, so no
        // checkLogin is sent.
        assertTrue(GameServer.requestsTo("Auth/checkLogin").isEmpty())
    }

    @Test
    fun accountModeLogsInWithAPassword() {
        // alice exists on the server but not among the saved accounts.
        val known = GameServer.createAccount("alice", "secret1")
        val screen = openLoginScreen()
        val guest = savedAccounts().single()
        screen.click(R.id.login_with_account)
        // The account form fills itself from the saved guest; the looper moves 300 ms on and is
        // then polled until the field is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idleUntil { screen.text(R.id.account_edit).isNotEmpty() }
        assertEquals(guest.username to guest.password, screen.text(R.id.account_edit) to screen.text(R.id.password_edit))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.drop_down).visibility)
        screen.click(R.id.drop_down)
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        // The drop-down lists each saved account's username; only the guest is saved here.
        assertEquals(listOf(guest.username), (0 until list.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() })

        // An account of only a space counts as empty. Both empty inputs are refused with a toast
        // before any request, so no Auth/login is sent.
        screen.type(" ", "x")
        assertEquals(app.getString(R.string.input_account_is_null), ShadowToast.getTextOfLatestToast())
        screen.type("alice", "")
        assertEquals(app.getString(R.string.input_password_is_null), ShadowToast.getTextOfLatestToast())
        assertTrue(GameServer.requestsTo("Auth/login").isEmpty())

        screen.type("alice", "wrong")
        // A wrong password keeps the screen open and shows the server's error text.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong account or password." }
        screen.type("alice", "secret1")
        idleUntil { screen.isFinishing }
        // The base receiver records a login as login:<userid>, here the id the server gave alice.
        assertEquals("login:${known.userid}", events.last())
    }

    @Test
    fun googleAndFacebookButtonsSignInAndLogIn() {
        var screen = openLoginScreen()
        val wheel = screen.findViewById<View>(R.id.google_login_loading)
        screen.click(R.id.login_with_google)
        // The loading wheel shows while the Google sign-in activity is out.
        assertEquals(View.VISIBLE, wheel.visibility)
        val signIn = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.action)
        // A cancelled sign-in shows the general error toast and hides the wheel again.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(app.getString(R.string.tp_login_error_normal), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, wheel.visibility)

        screen.click(R.id.login_with_google)
        // A successful result carries the id and display name; the SDK then calls third_login with
        // source gg and the id as unionid.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina"))
        idleUntil { screen.isFinishing }
        assertEquals("gg" to "g-7", awaitRequest("Auth/third_login").params.let { it["source_name"] to it["unionid"] })
        assertEquals("login:${GameSdk.getUserInfo()!!.userId}", events.last())

        GameSdk.switchAccount()
        GameSdk.launchLogin()
        // The switch made launchLogin start a new login screen, which is built afresh.
        screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        screen.click(R.id.login_with_facebook)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginManager.EXTRA_USER_ID, "f-9").putExtra(LoginManager.EXTRA_NAME, "Finn"))
        idleUntil { screen.isFinishing }
        assertEquals("fb" to "f-9", awaitRequest("Auth/third_login").params.let { it["source_name"] to it["unionid"] })
        assertEquals("login:${GameSdk.getUserInfo()!!.userId}", events.last())
    }

    @Test
    fun loginScreenReportsItsActions() {
        val screen = openLoginScreen()
        // Opening the screen is tracked as 1002 and the account form as 1003, both with the
        // message Nothing.
        idleUntil { "1002" to "Nothing" in tracked() }
        screen.click(R.id.login_with_account)
        idleUntil { "1003" to "Nothing" in tracked() }
        screen.onBackPressed()
        idle()
        // The server refuses the sign-in's login (it signs with another key now).
        GameServer.start("another key")
        screen.click(R.id.login_with_google)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-8").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gus"))
        // A refused third-party login is tracked as 1004 with the server's error text, and that
        // same text is toasted.
        idleUntil { "1004" to "sign error" in tracked() }
        assertEquals("sign error", ShadowToast.getTextOfLatestToast())
    }
}
