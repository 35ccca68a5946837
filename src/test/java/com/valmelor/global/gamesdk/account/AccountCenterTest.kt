/*
 * Drives the account center screen end to end. Robolectric only records activity starts, so
 * openCenter checks the recorded intent and builds the activity from it. signIn acts as the
 * sign-in screen by returning a chosen result to the center. click and the wait helpers idle the
 * main looper afterwards, so posted work and server answers land before the assertions. The tests
 * cover opening while logged out or in, binding a Facebook account, switching account and opening
 * Messenger.
 */
package com.valmelor.global.gamesdk.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.internal.ui.account.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.account.AccountSettingsFragment
import com.valmelor.global.gamesdk.internal.ui.account.BindAccountFragment
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.store.AccountRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountCenterTest : SdkTestBase() {

    private fun openCenter(): AccountCenterActivity {
        GameSdk.launchAccountCenter()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AccountCenterActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume; the idle afterwards lets
        // the page's first posted work run.
        return Robolectric.buildActivity(AccountCenterActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * The current page is the fragment in R.id.container; !! fails the test if none is shown.
     */
    private fun AccountCenterActivity.page() = supportFragmentManager.findFragmentById(R.id.container)!!
    private fun AccountCenterActivity.title() = findViewById<TextView>(R.id.title).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun openBindPage() = openCenter().apply { click(R.id.bind_account) }

    /** Taps a sign-in button on the bind page and answers the sign-in screen with [data]. */
    private fun AccountCenterActivity.signIn(button: Int, data: Intent?, resultCode: Int = Activity.RESULT_OK) {
        click(button)
        // The click starts the sign-in screen for a result, and receiving that result on the same
        // intent is how the center learns the outcome; data is null for a cancel.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, resultCode, data)
        idle()
    }

    private fun google(id: String) = Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann")
    private fun facebook(id: String) = Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_NAME, "Ann")

    /**
     * Server answers come in on other threads, so the toast is awaited rather than read at once.
     */
    private fun toastUntil(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun launchAccountCenterOpensSettingsOnlyWhenLoggedIn() {
        GameSdk.launchAccountCenter()
        // Without a login the call starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        loginAsGuest()
        val center = openCenter()
        assertTrue(center.page() is AccountSettingsFragment)
        assertEquals(app.getString(R.string.account_center), center.title())
    }

    @Test
    fun bindThirdAccount() {
        loginAsGuest()
        // nanoTime makes the id new to this run, so only the first player below can have bound it.
        val fbId = "fb-${System.nanoTime()}"
        var center = openBindPage()
        assertTrue(center.page() is BindAccountFragment)
        assertEquals(app.getString(R.string.bind_thirdparty_account), center.title())
        assertTrue(center.findViewById<View>(R.id.login_with_facebook).isEnabled)

        // Facebook sign-in, then the server binds it: the profile says so and the center closes.
        center.signIn(R.id.login_with_facebook, facebook(fbId))
        assertEquals(fbId, awaitRequest("Index/bindThirdAccount").params["unionid"])
        idleUntil { center.isFinishing }
        assertEquals(app.getString(R.string.bind_succeed), ShadowToast.getTextOfLatestToast())
        assertTrue(GameSdk.getUserInfo()!!.isBoundFacebook)
        assertFalse(GameSdk.getUserInfo()!!.isBoundGoogle)
        center = openBindPage()
        // A bound provider's button is disabled on later visits, while the unbound Google one
        // stays enabled.
        assertFalse(center.findViewById<View>(R.id.login_with_facebook).isEnabled)
        assertTrue(center.findViewById<View>(R.id.login_with_google).isEnabled)

        // Another player (a new install) tries the same Facebook account: the server refuses.
        runBlocking { AccountRepository.getInstance(app).clearTokens() }
        newProcess()
        loginAsGuest()
        center = openBindPage()
        center.signIn(R.id.login_with_facebook, facebook(fbId))
        toastUntil("This account is bound to another user.")
        assertFalse(GameSdk.getUserInfo()!!.isBoundFacebook)
        // A refused bind leaves the center open.
        assertFalse(center.isFinishing)

        // A cancelled Google sign-in.
        center.signIn(R.id.login_with_google, null, Activity.RESULT_CANCELED)
        toastUntil(app.getString(R.string.tp_login_error_normal))
        assertFalse(center.isFinishing)
    }

    @Test
    fun switchAccountFromCenter() {
        loginAsGuest()
        val center = openCenter()
        center.click(R.id.switch_account)
        assertTrue(center.isFinishing)
        assertEquals("logout", events.last())
        assertNull(GameSdk.getUserInfo())
        // As after GameSdk.switchAccount(), the next login opens the login screen.
        GameSdk.launchLogin()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun openMessenger() {
        loginAsGuest()
        AppCache.getUserProfile().website = "valmelor.help"
        var center = openCenter()
        center.click(R.id.open_messenger)
        assertTrue(center.isFinishing)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("fb-messenger://user/valmelor.help"), intent.data)

        // Where nothing can open it, the player is told to install Messenger.
        shadowOf(app).checkActivities(true)
        center = openCenter()
        center.click(R.id.open_messenger)
        assertEquals(app.getString(R.string.floater_hint_install_messenger), ShadowToast.getTextOfLatestToast())
    }
}
