/*
 * Tests helpers meant for plug-ins. AgentActivity hosts an ActivityDelegate built from the factory
 * passed to AgentActivity.start, and each delegate's onCreate records its factory's name in
 * created, so the order of screens built shows which factory each used. Other tests check that
 * MetaUtils falls back to the caller's default and that ThreadExecutor's IO pool accepts more
 * tasks than it runs at once.
 */
package com.valmelor.globalsdk

import com.valmelor.globalsdk.internal.ActivityDelegate
import com.valmelor.globalsdk.internal.ActivityDelegateFactory
import com.valmelor.globalsdk.internal.AgentActivity
import com.valmelor.globalsdk.util.MetaUtils
import com.valmelor.globalsdk.util.ThreadExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The helpers that plug-ins call. */
@RunWith(RobolectricTestRunner::class)
class PluginApiTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val created = mutableListOf<String>()

    /**
     * Each call to the factory builds a new delegate, so created holds one entry per onCreate.
     */
    private fun factory(name: String) = ActivityDelegateFactory {
        object : ActivityDelegate() {
            override fun onCreate() { created += name }
        }
    }

    @Test
    fun agentActivityKeepsItsDelegate() {
        val first = factory("first")
        AgentActivity.start(app, first)
        val screen = Robolectric.buildActivity(AgentActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Rotation recreates the screen with the same delegate factory.
        screen.recreate()
        // Two entries means the recreated screen built a fresh delegate from the same factory.
        assertEquals(listOf("first", "first"), created)
        // A screen that closes while a newer start is pending leaves that start its factory.
        val second = factory("second")
        AgentActivity.start(app, second)
        // The old screen finishes and is destroyed after start(second). It must not clear the
        // pending factory, so the next screen must use "second".
        screen.get().finish()
        screen.destroy()
        Robolectric.buildActivity(AgentActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals("second", created.last())
    }

    @Test
    fun metaDataFallsBackToTheCallersDefault() {
        // The app is left with no meta-data at all, and getBoolean must still return the given
        // default.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        assertTrue(MetaUtils.getBoolean(app, "XK_ENABLED", true))
    }

    @Test
    fun ioThreadTakesMoreTasksThanItHasThreads() {
        val release = CountDownLatch(1)
        val done = CountDownLatch(6)
        try {
            // Six tasks block on release until every one has been submitted. A task the pool
            // rejected or dropped would leave done above zero.
            repeat(6) { ThreadExecutor.runOnIoThread { release.await(); done.countDown() } }
        } finally {
            // Released in finally so that blocked threads end even if a submit throws.
            release.countDown()
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }
}
