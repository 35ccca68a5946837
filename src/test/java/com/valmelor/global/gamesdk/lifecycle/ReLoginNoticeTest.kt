/*
 * Walks logged-in sessions through the heartbeat answers that open the account notice. 2303 shows
 * a message with a plain button and keeps the login, and 1037 offers a new login that logs out.
 * 2302, after the session expired on the server, opens a notice that back cannot close and that
 * blocks a second notice. Its exit button logs out and drops the event receivers.
 */
package com.valmelor.global.gamesdk.lifecycle

import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReLoginNoticeTest : LifecycleTestBase() {

    @Test
    fun heartbeatAnswersOpenOneNoticeAtATime() {
        loginAsGuest()
        var heartbeat = createPlayTimeService()
        // 2303: a notice with a plain "got it"; the player stays logged in.
        GameServer.heartbeatCode = 2303
        // The notice shows the server's error text as its message.
        GameServer.heartbeatError = "Please check your account."
        heartbeat.passSeconds(60)
        openNotice().apply {
            assertEquals("Please check your account.", get().text(R.id.notify_message))
            assertEquals("Got it", get().text(R.id.positive))
            get().click(R.id.positive)
            assertTrue(get().isFinishing)
            destroy()
        }
        assertNotNull(GameSdk.getUserInfo())

        // 1037: "re-login" switches the account.
        GameServer.heartbeatCode = 1037
        GameServer.heartbeatError = "Login expired, please log in again."
        heartbeat.passSeconds(60)
        openNotice().apply {
            assertEquals("Log in again", get().text(R.id.positive))
            get().click(R.id.positive)
            destroy()
        }
        assertEquals("logout", events.last())
        // Logging out made the SDK stop the play-time service, which is destroyed here as Android
        // would.
        destroyStoppedService()
        GameSdk.launchLogin()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The account logs in again elsewhere: the server answers 2302 to this device's heartbeat.
        newProcess()
        // A cleared server log gives the request counts below a fresh start for this new session.
        GameServer.reset()
        val user = loginAsGuest()
        heartbeat = createPlayTimeService()
        GameServer.expireSession(user.userId)
        heartbeat.passSeconds(60)
        val controller = openNotice()
        val notice = controller.get()
        assertEquals("Your account logged in on another device.", notice.text(R.id.notify_message))
        assertEquals("Log in again", notice.text(R.id.positive))
        // Back does not close it, and the next answer opens no second notice.
        notice.onBackPressed()
        assertFalse(notice.isFinishing)
        heartbeat.passSeconds(60)
        // Two heartbeats reached the server after the reset, yet the second opened nothing while
        // the first notice is up.
        assertEquals(2, GameServer.requestsTo("Health/health").size)
        assertNull(shadowOf(app).nextStartedActivity)
        // "Exit game" logs out; receivers get onExitGame and are dropped.
        notice.click(R.id.exit_game)
        assertTrue(notice.isFinishing)
        assertNull(GameSdk.getUserInfo())
        // The game may log in again; the server's answer reaches no receiver.
        val checks = GameServer.requestsTo("Auth/checkLogin").size
        GameSdk.launchLogin()
        idleUntil { GameServer.requestsTo("Auth/checkLogin").size > checks }
        idle()
        // The last event is still exitGame, so no receiver heard of the new login.
        assertEquals("exitGame", events.last())
        controller.destroy()
    }
}
