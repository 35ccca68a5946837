/*
 * Gives the lifecycle tests the steps Android would take around the SDK. It builds and tracks the
 * play-time service the SDK asked to start, destroys it when the SDK stops it or the test ends,
 * and opens the notice activity the SDK started. It also waits for one start to settle before
 * making the next look like a new install, and edits the app key in the package metadata. Services
 * are kept in start order in one list, so a stop always removes the oldest.
 */
package com.valmelor.global.gamesdk.lifecycle

import android.app.Activity
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.internal.stats.PlayDurationStatsService
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.proguard.device.Prefs
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** Helpers for the start-up, play-time, notice and crash tests. */
abstract class LifecycleTestBase : SdkTestBase() {
    /**
     * Services created by createPlayTimeService, oldest first; destroyServices tears down whatever
     * is left after each test.
     */
    private val services = mutableListOf<ServiceController<PlayDurationStatsService>>()

    @After
    fun destroyServices() = services.forEach { it.destroy() }

    /** Creates the play-time service the SDK started, as Android would, and returns its heartbeat looper. */
    fun createPlayTimeService(): Looper {
        val intent = shadowOf(app).nextStartedService
        assertEquals(PlayDurationStatsService::class.java.name, intent.component!!.className)
        // create followed by startCommand(0, 1) replays what Android does for a service started by
        // startService.
        val service = Robolectric.buildService(PlayDurationStatsService::class.java, intent).create().startCommand(0, 1)
        services += service
        // The heartbeat thread is private, so reflection reads handlerThread; tests then move that
        // looper's clock to send heartbeats.
        return (PlayDurationStatsService::class.java.getDeclaredField("handlerThread").apply { isAccessible = true }
            .get(service.get()) as HandlerThread).looper
    }

    /** Destroys the play-time service once the SDK has stopped it, as Android would. */
    fun destroyStoppedService() {
        // nextStoppedService pops one stop request, so each call matches one stop made by the SDK.
        assertEquals(PlayDurationStatsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // removeAt(0) takes the oldest tracked service as the one stopped; it throws if none was
        // created.
        services.removeAt(0).destroy()
    }

    /**
     * Moves only this looper's clock; the main looper does not advance.
     */
    fun Looper.passSeconds(seconds: Long) = shadowOf(this).idleFor(Duration.ofSeconds(seconds))

    fun openNotice(): ActivityController<AccountNotifyActivity> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AccountNotifyActivity::class.java.name, intent.component!!.className)
        // setup creates, starts and resumes the notice so its views can be read and clicked.
        return Robolectric.buildActivity(AccountNotifyActivity::class.java, intent).setup()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /**
     * Makes the next start that of a new install (Prefs outlive a test), once the start before the
     * test has run its steps (they go on in the background; here the GAID step fails at once).
     */
    fun newInstall() {
        // At least half a second must pass, the install must be activated, and every activate must
        // have its track. Otherwise a late step of the earlier start could land after the reset
        // below.
        val settled = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > settled && Prefs.getBoolean("ACTIVATED") &&
            GameServer.run { requestsTo("Auth/activate").size == requestsTo("Auth/track").size } }
        // Clearing the server log and the ACTIVATED flag makes the next newProcess run activation
        // again.
        GameServer.reset()
        Prefs.putBoolean("ACTIVATED", false)
    }

    /** The key the game server checks signatures with, as the host hands it over at start. */
    fun setServerKey(key: String) =
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("XK_APP_KEY", key)
}
