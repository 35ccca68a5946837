/*
 * Checks what the provider-driven start leaves behind: the SDK holds the app context, its crash
 * handler is the default handler, and its first tracking request reaches GameServer.
 */
package com.valmelor.global.gamesdk

import com.valmelor.global.gamesdk.internal.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class StartTest : SdkTestBase() {

    @Test
    fun hostStartsTheSdkThroughItsProvider() {
        // The provider handed the app to the SDK, whose crash handler is now installed.
        assertSame(app, AppContextHolder.getValue())
        // Compared by simple name only, since the handler's class is not referenced here.
        assertEquals("CrashHandler", Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.simpleName)
        // The SDK's resource ids resolve in the host's resource package.
        assertEquals("Network error, please try again.", app.getString(R.string.network_error))
        // The initializers ran: the device's user agent was read and the start was reported.
        awaitRequest("Auth/track").let { assertEquals("1001", it.params["event"]) }
    }
}
