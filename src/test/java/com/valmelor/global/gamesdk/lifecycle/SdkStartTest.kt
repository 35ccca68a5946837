/*
 * Checks activation on a new install. A start whose activation the server refuses leaves the
 * install not activated, and the next start activates with the device fields and tracks 1001.
 * Later starts skip activation and send the Android id kept from the first read.
 */
package com.valmelor.global.gamesdk.lifecycle

import android.os.Build
import android.provider.Settings
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.device.Prefs
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SdkStartTest : LifecycleTestBase() {

    @Test
    fun firstStartActivatesOnceWithTheDeviceFields() {
        newInstall()
        // A first start whose activation the server refuses (its key no longer matches) leaves the install not activated.
        val key = AppCredentials.getAppKey(app)
        setServerKey("rotated")
        newProcess()
        awaitRequest("Auth/activate")
        setServerKey(key)

        // The next start sends it again and reports action 1001.
        GameServer.reset()
        newProcess()
        assertEquals("1001", awaitRequest("Auth/track").params["event"])
        // single() also proves the start sent activation once.
        val activate = GameServer.requestsTo("Auth/activate").single().params
        assertTrue(Prefs.getBoolean("ACTIVATED"))
        assertEquals("10086", activate["game_id"])
        assertEquals("2", activate["channel_id"])
        assertEquals("3f2a9c41d07e5b68", activate["android_id"])
        assertEquals(Build.BRAND, activate["mobile_brand"])
        assertEquals("${Build.MODEL}(${Build.VERSION.RELEASE})", activate["mobile_model"])
        assertEquals("en-rUS", activate["xk_lang"])
        // The elvis makes the assertion pass only when both userid and sessionid are absent, since
        // no one has logged in yet.
        assertNull(activate["userid"] ?: activate["sessionid"])
        // Without Google Play services there is no GAID, and the start went on without it.
        assertNull(AppCache.getGaid())
        assertNull(activate["imei"])
        // The user agent and the Android id were read once and kept.
        assertNotNull(Prefs.getString("USER_AGENT"))
        assertEquals("3f2a9c41d07e5b68", Prefs.getString("ANDROID_ID"))

        // A later start does not activate again and still sends the kept Android id.
        GameServer.reset()
        // Changing the system Android id shows the later start sends the kept value, not a fresh
        // read.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0000000000000000")
        newProcess()
        loginAsGuest()
        assertEquals("3f2a9c41d07e5b68", awaitRequest("Auth/firstLogin").params["android_id"])
        assertTrue(GameServer.requestsTo("Auth/activate").isEmpty())
    }
}
