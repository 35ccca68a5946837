/*
 * Covers the SDK's extra features: Facebook sharing, rewarded video ads with their server reports,
 * Firebase message tokens, role reports with the AppsFlyer level events they raise, tutorial
 * completion and invite tracking. Most tests first show that a call before login does nothing.
 * They then log in as a guest and drive the feature through GameServer's recorded requests and the
 * test hooks of the ad, share, messaging and attribution libraries.
 */
package com.valmelor.global.gamesdk.extras

import android.app.Activity
import android.content.Intent
import com.appsflyer.AppsFlyerLib
import com.facebook.ads.RewardedVideoAd
import com.facebook.share.widget.ShareDialog
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.ShareCallback
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.google.firebase.messaging.FirebaseMessaging
import com.valmelor.global.gamesdk.stub.AdConfig
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ExtrasJobsTest : SdkTestBase() {

    @Test
    fun shareAppToFacebook() {
        val results = mutableListOf<String>()
        val callback = object : ShareCallback {
            override fun onShareSuccess() { results += "success" }
            override fun onShareFailed() { results += "failed" }
        }
        GameSdk.shareAppToFacebook(callback)
        idle()
        // Before login the share opens no screen.
        assertNull(shadowOf(app).nextStartedActivity)
        val user = loginAsGuest()
        // The player shares and answers the Facebook share screen, if the invite link let it open.
        fun share(resultCode: Int, answer: Intent?): String {
            GameSdk.shareAppToFacebook(callback)
            // The share screen is built from the intent the SDK recorded; the idle lets its
            // startup work finish before the dialog is looked for.
            val screen = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            idle()
            // The dialog counts only when the screen started it with the share request code, and
            // its link must name the logged-in user as inviter.
            shadowOf(screen).nextStartedActivityForResult?.takeIf { it.requestCode == ShareDialog.SHARE_REQUEST_CODE }?.let {
                assertEquals(user.userId, it.intent.data!!.getQueryParameter("inviter_user_id"))
                results += "dialog"
                shadowOf(screen).receiveResult(it.intent, resultCode, answer)
            }
            idle()
            assertTrue(screen.isFinishing)
            return results.joinToString(" ").also { results.clear() }
        }
        // A result intent with no error extra counts as success; a cancel, or an error extra,
        // counts as failure.
        assertEquals("dialog success", share(Activity.RESULT_OK, Intent()))
        assertEquals("dialog failed", share(Activity.RESULT_CANCELED, null))
        assertEquals("dialog failed", share(Activity.RESULT_OK, Intent().putExtra(ShareDialog.EXTRA_ERROR, "network")))
        // The link service answers an invite without an inviter id with an error.
        AppCache.getUserProfile().userId = ""
        // With an empty user id no dialog opens, and the callback reports failure alone.
        assertEquals("failed", share(Activity.RESULT_OK, Intent()))
    }

    @Test
    fun rewardedAdsLoadPlayReportAndReload() {
        var rewards = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GameSdk.showRewardVideoAd(activity) { rewards++ }
        idle()
        // Before login nothing loads, and the reward callback does not run, as the count of 1
        // later shows.
        assertFalse(GameSdk.isRewardVideoAdReady())
        // The ad settings are set before login so the ad request that follows the login gets them.
        GameServer.adConfig = AdConfig(1, null, "fb-rewarded-unit")
        loginAsGuest()
        idleTimeUntil { GameSdk.isRewardVideoAdReady() }
        assertEquals("rewardVideo", GameServer.requestsTo("Advert/getAdvertV2").single().params["adtype_alias"])
        // Makes the played ad register a click, so the click report below is sent; it is turned
        // off again right after.
        RewardedVideoAd.setPlayerClicks(true)
        GameSdk.showRewardVideoAd(activity) { rewards++ }
        idle()
        RewardedVideoAd.setPlayerClicks(false)
        assertEquals(1, rewards)
        for (path in listOf("Advert/show", "Advert/click", "Advert/succ_show")) {
            assertEquals("1", awaitRequest(path).params["adwords_id"])
        }
        // After the close a new ad is asked for and loads.
        idleTimeUntil { GameServer.requestsTo("Advert/getAdvertV2").size == 2 && GameSdk.isRewardVideoAdReady() }
        assertEquals(1, rewards)
    }

    @Test
    fun firebaseMessageToken() {
        val answers = mutableListOf<String>()
        val listener = object : FirebaseMessageTokenListener {
            override fun onSuccess(token: String) { answers += "token:$token" }
            override fun onError(error: String?) { answers += "error:$error" }
        }
        GameSdk.getFirebaseMessageToken(listener)
        // Token answers arrive on other threads, so each call is awaited by the number of answers.
        idleUntil { answers.size == 1 }
        FirebaseMessaging.setTokenFailure("SERVICE_NOT_AVAILABLE")
        GameSdk.getFirebaseMessageToken(listener)
        idleUntil { answers.size == 2 }
        // Cleared before the assertion, which reads the token again for comparison.
        FirebaseMessaging.setTokenFailure(null)
        assertEquals(listOf("token:" + FirebaseMessaging.getInstance().token.result, "error:SERVICE_NOT_AVAILABLE"), answers)
    }

    @Test
    fun reportRoleInfo() {
        fun role(level: Int, userId: String, id: String = "r1", name: String = "Hero", serverId: String = "s1", serverName: String = "S1") =
            RoleInfo.Build(RoleInfo.Behavior.LEVEL_UP).setId(id).setUserId(userId).setName(name).setLevel(level)
                .setServerId(serverId).setServerName(serverName).setVirtualCurrencyAmount(50).build()
        // Each role lacks one required field; the report is rejected even with no user logged in,
        // and the message names the field.
        mapOf("id" to role(1, "u", id = ""), "userId" to role(1, ""), "name" to role(1, "u", name = ""),
            "serverId" to role(1, "u", serverId = ""), "serverName" to role(1, "u", serverName = "")).forEach { (field, r) ->
            assertEquals("RoleInfo#$field is null or empty.", assertThrows(IllegalArgumentException::class.java) { GameSdk.reportRoleInfo(r) }.message)
        }
        val user = loginAsGuest()
        val sent = afEvents().size
        // Each report sends af_level_achieved, and some levels add a second event: level 5 gives
        // af_lv5, level 18 the first-day af_firstDay_lv18, and level 1 nothing more.
        val milestones = listOf(1 to null, 5 to "af_lv5", 15 to "af_lv15", 18 to "af_firstDay_lv18", 20 to "af_lv20",
            30 to "af_lv30", 35 to "af_firstDay_lv35", 40 to "af_firstDay_lv40")
        milestones.forEach { GameSdk.reportRoleInfo(role(it.first, user.userId)) }
        // afEvents(sent) holds only the events from position sent on, so events sent before the
        // reports are left out of the comparison.
        assertEquals(milestones.flatMap { listOfNotNull("af_level_achieved", it.second) }, afEvents(sent))
        val expected = mapOf("dataType" to "2", "game_uid" to user.userId, "roleid" to "r1", "rolename" to "Hero",
            "rolelevel" to "40", "serverid" to "s1", "servername" to "S1", "coin_num" to "50")
        // Role updates reach GameServer from other threads; one request per report is awaited
        // before the level-40 request is compared on the listed keys only.
        idleUntil { GameServer.requestsTo("Index/updateGameRole").size == milestones.size }
        assertEquals(expected, GameServer.requestsTo("Index/updateGameRole").last { it.params["rolelevel"] == "40" }.params.filterKeys(expected::containsKey))
        // A player who registered the day before gets no first-day events.
        AppCache.getUserProfile().registerTime -= 86_400
        val later = afEvents().size
        listOf(5, 18, 35, 40).forEach { GameSdk.reportRoleInfo(role(it, user.userId)) }
        // Level 5 still sends af_lv5, while 18, 35 and 40 lose their first-day events and send
        // only af_level_achieved.
        assertEquals(listOf("af_level_achieved", "af_lv5", "af_level_achieved", "af_level_achieved", "af_level_achieved"), afEvents(later))
    }

    @Test
    fun tutorialCompleted() {
        val sent = afEvents().size
        GameSdk.onTutorialCompleted()
        assertFalse("af_tutorial_completion" in afEvents(sent))
        loginAsGuest()
        GameSdk.onTutorialCompleted()
        assertEquals(1, afEvents(sent).count { it == "af_tutorial_completion" })
    }

    @Test
    fun inviteFromTheFirstLaunchReachesTheServerAfterLogin() {
        // The game is installed anew from a friend's invite link (the stand-in's install record is dropped).
        app.getSharedPreferences("appsflyer_stand_in", 0).edit().clear().commit()
        AppsFlyerLib.setInstallReferrerLink("https://app.onelink.example/invite?pid=af_app_invites&inviter_user_id=100777")
        newProcess()
        // Gives any early invite request time to arrive, so its absence before login means
        // something.
        Thread.sleep(300)
        assertTrue(GameServer.requestsTo("Index/checkInvite").isEmpty())
        loginAsGuest()
        assertEquals("100777", awaitRequest("Index/checkInvite").params["inviter_user_id"])
        // A later launch from the same install brings no inviter.
        newProcess()
        loginAsGuest()
        Thread.sleep(300)
        assertEquals(1, GameServer.requestsTo("Index/checkInvite").size)
    }
}
