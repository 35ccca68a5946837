/*
 * Fans each StatsReporter call out, in list order, to every reporter it holds, so callers deal
 * with a single object; attach must be called on it first, because the AppsFlyer reporter needs
 * its Context.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.UserInfo

object StatsReporterHub : StatsReporter {

    /**
     * Filled in init, which runs on the object's first access, so the AppsFlyer reporter is
     * present before any call reaches the hub.
     */
    private val reporters = ArrayList<StatsReporter>()

    init {
        reporters.add(AppsFlyerReporter())
    }

    override fun attach(context: Context) {
        reporters.forEach {
            it.attach(context)
        }
    }

    override fun reportRegister() {
        reporters.forEach {
            it.reportRegister()
        }
    }

    override fun reportLogin(userInfo: UserInfo) {
        reporters.forEach {
            it.reportLogin(userInfo)
        }
    }

    override fun reportPurchase(amount: Int, currencyCode: String) {
        reporters.forEach {
            it.reportPurchase(amount, currencyCode)
        }
    }

    override fun reportLevel(level: Int, registerTime: Int) {
        reporters.forEach {
            it.reportLevel(level, registerTime)
        }
    }

    override fun reportTutorialCompleted() {
        reporters.forEach {
            it.reportTutorialCompleted()
        }
    }

}
