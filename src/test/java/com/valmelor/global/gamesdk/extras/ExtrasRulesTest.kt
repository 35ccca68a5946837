/*
 * Checks four rules of the optional extras against the test game server and the AppsFlyer event
 * log: which ad platform a config value picks and how the ad manager falls back, how many times a
 * failed ad load is retried, which conversion data carries an inviter on to the login, and that a
 * first purchase is reported once. Each test sets the server's answer or a stored flag first. It
 * then drives the real manager, listener or reporter and checks the requests or events that
 * result.
 */
package com.valmelor.global.gamesdk.extras

import android.app.Activity
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.internal.stats.AppsFlyerReporter
import com.valmelor.global.gamesdk.internal.stats.AttributionListener
import com.valmelor.global.gamesdk.proguard.ad.AdLoaderManager
import com.valmelor.global.gamesdk.proguard.ad.AdPlatform
import com.valmelor.global.gamesdk.proguard.device.Prefs
import com.valmelor.global.gamesdk.stub.AdConfig
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class ExtrasRulesTest : SdkTestBase() {

    @Test
    fun adPlatformValuesAndFallbackToTheOtherLoader() {
        // Only 1 and 2 name a platform; any other value, negative or too large, maps to NONE.
        assertEquals(listOf(AdPlatform.FACEBOOK, AdPlatform.GOOGLE, AdPlatform.NONE, AdPlatform.NONE),
            listOf(1, 2, -1, 7).map(AdPlatform::fromValue))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The named platform has no ad (or no loader): the other platform's ad plays.
        for (config in listOf(AdConfig(1, "google-unit", null), AdConfig(2, null, "fb-unit"), AdConfig(7, "google-unit", null))) {
            // Each config gives an ad unit only to the platform it does not name (value 7 names
            // none), so every reward must come from the fallback loader.
            GameServer.adConfig = config
            val manager = AdLoaderManager(app)
            manager.launchLoad()
            // idleTimeUntil moves the clock on, since each load waits a second before it starts.
            idleTimeUntil { manager.isReady() }
            var rewards = 0
            manager.showRewardAd(activity) { rewards++ }
            idle()
            assertEquals(1, rewards)
        }
    }

    @Test
    fun failedAdLoadRetriesAtMostThreeTimes() {
        GameServer.adConfig = AdConfig(2, "", null)
        val manager = AdLoaderManager(app)
        manager.launchLoad()
        // The first request plus three retries make four; the wait ends as soon as the fourth is
        // logged.
        idleTimeUntil { GameServer.requestsTo("Advert/getAdvertV2").size == 4 }
        // Another second of clock time gives a fifth request room to appear, so the count below
        // proves the cap.
        val end = System.currentTimeMillis() + 1000
        idleTimeUntil { System.currentTimeMillis() > end }
        assertEquals(4, GameServer.requestsTo("Advert/getAdvertV2").size)
        assertFalse(manager.isReady())
    }

    @Test
    fun attributionPassesOnlyANonEmptyInviterOnFirstLaunch() {
        val listener = AttributionListener()
        // Only this answer has both a first launch and a non-empty inviter, so 100777 is the value
        // the later checkInvite must carry.
        listener.onConversionDataSuccess(mapOf("is_first_launch" to true, "inviter_user_id" to "100777"))
        // None of these replaces the inviter waiting for the login.
        listener.onConversionDataSuccess(mapOf("is_first_launch" to false, "inviter_user_id" to "100888"))
        listener.onConversionDataSuccess(mapOf("is_first_launch" to true, "inviter_user_id" to ""))
        listener.onConversionDataSuccess(mapOf("is_first_launch" to true, "af_status" to "Organic"))
        loginAsGuest()
        assertEquals("100777", awaitRequest("Index/checkInvite").params["inviter_user_id"])
    }

    @Test
    fun firstPurchaseIsReportedOnce() {
        Prefs.putBoolean("REPORTED_FIRST_PURCHASE", false) // the flag's store outlives a test
        val reporter = AppsFlyerReporter().apply { attach(app) }
        // Counting events before the calls lets afEvents skip those that earlier tests in the run
        // left behind.
        val sent = afEvents().size
        reporter.reportPurchase(-1, "USD")
        reporter.reportPurchase(0, "USD")
        reporter.reportPurchase(499, "HKD")
        // Three calls, including a negative and a zero amount, give exactly one first_purchase, so
        // the stored flag blocks any second one.
        assertEquals(listOf("first_purchase", "af_purchase", "af_purchase"), afEvents(sent))
    }
}
