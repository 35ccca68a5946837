/*
 * Checks start-up and play-time rules one at a time: how each heartbeat result code maps to a
 * notice, the size cap on uploaded crash logs, that the advertising id is asked on a coroutine
 * worker before activation, and that the account store updates rows by uid. Each test drives the
 * real SDK parts against the test server or Robolectric's shadows. It then checks what reached the
 * server or the database.
 */
package com.valmelor.global.gamesdk.lifecycle

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.store.AccountDatabaseHelper
import com.valmelor.global.gamesdk.proguard.store.AccountEntry
import com.valmelor.global.gamesdk.proguard.store.AccountTokenDao
import com.valmelor.global.gamesdk.proguard.store.TokenEntry
import com.valmelor.global.gamesdk.stub.GameServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class LifecycleRulesTest : LifecycleTestBase() {

    @Test
    fun heartbeatResultCodesChooseTheNotice() {
        loginAsGuest()
        val heartbeat = createPlayTimeService()
        // A null expectation means no notice opens; true means a notice with MUST_RE_LOGIN set,
        // false one without it. So 2303 opens a notice that keeps the login, while 0 and 1500 open
        // none.
        for ((code, mustReLogin) in listOf(0 to null, 2301 to true, 2302 to true, 1037 to true, 2303 to false, 1500 to null)) {
            GameServer.heartbeatCode = code
            // Sixty seconds on the heartbeat looper send one heartbeat, so six codes give the six
            // requests counted below.
            heartbeat.passSeconds(60)
            val notice = shadowOf(app).nextStartedActivity
            assertEquals("$code", mustReLogin, notice?.getBooleanExtra("MUST_RE_LOGIN", false))
            // The player closes each notice before the next heartbeat.
            notice?.let { Robolectric.buildActivity(AccountNotifyActivity::class.java, it).create().destroy() }
        }
        assertEquals(6, GameServer.requestsTo("Health/health").size)
    }

    @Test
    fun crashLogsOf8192BytesOrMoreAreCut() {
        val dir = File(app.externalCacheDir, "Crash").apply { mkdirs() }
        // 8192 characters plus three: the upload must drop the tail and send exactly the first
        // 8192.
        File(dir, "1.log").writeText("a".repeat(8192) + "cut")
        // One character under the cap, sent whole.
        File(dir, "2.log").writeText("b".repeat(8191))
        newProcess()
        // A set, since the two uploads may arrive in either order.
        val sent = { GameServer.requestsTo("Auth/crash").map { it.params["crash_log"]!! }.toSet() }
        idleUntil { sent().size == 2 }
        assertEquals(setOf("a".repeat(8192), "b".repeat(8191)), sent())
    }

    @Test
    fun theGaidStepEndsOnAnIoThreadBeforeActivation() {
        newInstall()
        // Google Play services present: the id service answers on the thread that asks.
        val askedOn = mutableListOf<String>()
        val idService = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                askedOn += Thread.currentThread().name
                reply!!.writeNoException()
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d")
                return true
            }
        }
        // Installing the Play Store package and binding the id service's intent to the local
        // Binder lets the SDK's advertising-id lookup reach onTransact.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdvertisingIdService"), idService)
        // AppInitializer's steps run in order: activation waits for the GAID, asked off the main thread
        // (the connection arrives on the main thread, so asking there would never end).
        newProcess()
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", awaitRequest("Auth/activate").params["imei"])
        // The single entry shows the id was asked once, and the thread name shows a kotlinx
        // coroutines worker asked it rather than the main thread.
        assertTrue(askedOn.single(), askedOn.single().startsWith("DefaultDispatcher-worker"))
        // Later tests' processes have no GAID.
        (AppCache::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null) as MutableMap<*, *>).remove("GAID")
    }

    @Test
    fun storingAKnownUidUpdatesItsRow() = runBlocking {
        val dao = AccountTokenDao(AccountDatabaseHelper(app))
        dao.insertToken(TokenEntry("7", "t1", "ann"))
        // A second token for uid 7 replaces the first instead of adding a row, so getToken returns
        // t2.
        dao.insertToken(TokenEntry("7", "t2", "ann"))
        assertEquals("t2", dao.getToken()!!.token)
        dao.insertAccount(AccountEntry("7", "ann", "p1", null))
        dao.insertAccount(AccountEntry("8", "bob", "p3", null, updateTime = 0))
        // The third insert for uid 7 overwrites its password and email in place, so the list holds
        // two rows, not three.
        dao.insertAccount(AccountEntry("7", "ann", "p2", "ann@example.com"))
        assertEquals(listOf(Triple("7", "p2", "ann@example.com"), Triple("8", "p3", null)),
            dao.getAllAccounts().map { Triple(it.uid, it.password, it.email) })
    }
}
