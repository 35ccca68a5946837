/*
 * Follows one crash from the SDK's uncaught-exception handler to the server. The handler writes a
 * log into the external cache's Crash folder and passes the exception on to the earlier handler. A
 * later process start uploads the file, which must survive a refusing answer and disappear after
 * an accepting one.
 */
package com.valmelor.global.gamesdk.lifecycle

import android.os.Build
import com.valmelor.global.gamesdk.stub.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class CrashLogTest : LifecycleTestBase() {

    @Test
    fun aCrashIsLoggedAndSentAtTheNextStart() {
        // The handler the SDK finds at start is the one it passes crashes on to.
        val passedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        // The handler has to be set before this start, or the SDK would pick up a different one to
        // pass crashes to.
        newProcess()
        val user = loginAsGuest()
        val crash = IllegalStateException("boom")
        // Calling the installed default handler directly makes the crash without ending the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertSame(crash, passedOn.single())
        val log = File(app.externalCacheDir, "Crash").listFiles()!!.single()
        val text = log.readText()
        // The log must hold the login user, the SDK and app version names with their codes, the
        // device model, and a stack trace reaching into this test class.
        for (line in listOf("Login User ID: ${user.userId}", "SDK version: 2.0.3 ---- 203", "APP version: 1.4.2 ---- 7",
                "Model: ${Build.MODEL}", "java.lang.IllegalStateException: boom", "at ${javaClass.name}")) {
            assertTrue(text, line in text)
        }
        // The next start sends it; it stays until the server takes it with result 0.
        GameServer.crashResult = 1
        newProcess()
        assertEquals(text, awaitRequest("Auth/crash").params["crash_log"])
        idle()
        assertTrue(log.exists())
        GameServer.reset()
        newProcess()
        awaitRequest("Auth/crash")
        idleUntil { !log.exists() }
    }
}
