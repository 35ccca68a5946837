/*
 * Runs the example host end to end: the host starts first, so the SDK exists before GameActivity's
 * onCreate registers its receiver and starts the login.
 */
package com.valmelor.example.game

import com.valmelor.global.gamesdk.GameSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the host game under Robolectric and runs it until the SDK has logged the player in.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        RobolectricHost.start()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        RobolectricHost.idleUntil { GameSdk.getUserInfo() != null }
    }
}
