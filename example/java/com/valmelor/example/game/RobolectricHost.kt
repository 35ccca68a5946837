/*
 * Makes a Robolectric run behave like a newly started app process. start reads the app key from
 * the manifest meta-data and starts GameServer with it, then fills in device state the SDK
 * expects. It then creates each declared content provider, and creating them is what starts the
 * SDK. idleUntil then pumps the main looper while answers come in from other threads. start may
 * run again for each new process; its guards keep the Android id and default handler set by the
 * first run.
 */
package com.valmelor.example.game

import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Looper
import android.provider.Settings
import com.valmelor.global.gamesdk.stub.GameServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host under Robolectric: starts the game server stand-in, then creates the merged manifest's
 * content providers as Android does when the app's process starts (Robolectric does not).
 */
object RobolectricHost {

    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        val meta = pm.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // The !! throws if the manifest lacks XK_APP_KEY; the server must be up before the
        // providers below start the SDK and send its first requests.
        GameServer.start(meta.getString("XK_APP_KEY")!!)
        // A device has an Android id from its first boot.
        if (Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c41d07e5b68")
        }
        // Android's runtime gives each process a default handler; the SDK's crash handler passes crashes on to it.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
        val providers: Array<ProviderInfo> = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers ?: arrayOf()
        // Higher initOrder comes first, as Android orders providers within a process; an app
        // without providers gets an empty array and nothing is created.
        for (info in providers.sortedByDescending { it.initOrder }) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider::class.java))
                .create(info)
        }
    }

    /** Runs the main looper until [done] holds; network answers arrive on other threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition met on the last pass still counts; past
            // timeoutMs, check throws IllegalStateException with "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
