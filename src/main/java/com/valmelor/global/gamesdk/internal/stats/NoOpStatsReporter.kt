/*
 * Gives every StatsReporter method an empty body, so a subclass overrides only the events it
 * needs; being abstract, it is used only through such subclasses.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.UserInfo

abstract class NoOpStatsReporter : StatsReporter {
    override fun attach(context: Context) {}

    override fun reportRegister() {}

    override fun reportLogin(userInfo: UserInfo) {}

    override fun reportPurchase(amount: Int, currencyCode: String) {}

    override fun reportLevel(level: Int, registerTime: Int) {
    }

    override fun reportTutorialCompleted() {}

}
