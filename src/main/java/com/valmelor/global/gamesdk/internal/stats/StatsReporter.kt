/*
 * Lists the events the SDK reports to analytics backends; attach supplies the Context that the
 * other calls rely on, and each implementation decides which events produce output.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.UserInfo

interface StatsReporter {

    fun attach(context: Context)

    fun reportRegister()

    fun reportLogin(userInfo: UserInfo)

    fun reportPurchase(amount: Int, currencyCode: String)

    /**
     * 等级提升。
     * @param registerTime 注册时间（秒）。
     * */
    fun reportLevel(level: Int, registerTime: Int)

    fun reportTutorialCompleted()

}
