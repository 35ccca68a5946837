/*
 * Follows play time from login to logout. The game screen logs in, the heartbeat service reports
 * each full minute, the remainder goes out when the app reaches the background, and switching
 * accounts stops the service.
 */
package com.valmelor.global.gamesdk.lifecycle

import android.os.Looper
import com.valmelor.example.game.GameActivity
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PlayTimeTest : LifecycleTestBase() {

    @Test
    fun playTimeIsReportedEachMinuteAndWhenTheGameGoesToTheBackground() {
        // The game logs in when its screen starts; the SDK then starts the play-time service.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        idleUntil { GameSdk.getUserInfo() != null }
        val user = GameSdk.getUserInfo()!!
        val heartbeat = createPlayTimeService()
        // 90 seconds hold one full minute, so the heartbeat sends 60 and the 30 left over wait for
        // the background report below.
        heartbeat.passSeconds(90)
        val health = awaitRequest("Health/health").params
        assertEquals("60", health["duration"])
        assertEquals(user.userId to user.accessToken, health["userid"] to health["sessionid"])
        // The player leaves the game: the rest of the time is sent once the process is in the background.
        game.pause().stop()
        // Moves the main looper a second on so the background report can go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { GameServer.durations.size == 2 }
        // The background report carries only the 30 seconds the minute heartbeat did not cover.
        assertEquals("30", awaitRequest("Health/gameDuration").params["duration"])
        // Logging out stops the service.
        GameSdk.switchAccount()
        destroyStoppedService()
    }
}
