package com.valmelor.global.gamesdk.extras

import android.os.Looper
import com.appsflyer.AppsFlyerLib
import com.valmelor.global.gamesdk.SdkTestBase
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Names of the events AppsFlyer got after the first [since] (the stand-in keeps them across tests). */
fun afEvents(since: Int = 0): List<String> = AppsFlyerLib.getLoggedEvents().drop(since).map { it.key }

/** Runs the main looper with the device clock moving on, as the ad manager waits a second before each load. */
fun SdkTestBase.idleTimeUntil(done: () -> Boolean) =
    idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); done() }
