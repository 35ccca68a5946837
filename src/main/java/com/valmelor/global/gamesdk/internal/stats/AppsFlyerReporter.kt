/*
 * Forwards the SDK's account, purchase, tutorial and level events to the AppsFlyer SDK as named
 * events with parameter maps. attach must run first: it stores the Context that every logEvent
 * call reads, then starts the AppsFlyer singleton with AttributionListener receiving conversion
 * data. Purchases add a one-time first_purchase event guarded by a flag in Prefs. Levels add
 * milestone events, some only when isSameDay finds the level reached on the registration day.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.device.Prefs
import java.text.SimpleDateFormat
import java.util.Date

class AppsFlyerReporter : StatsReporter {

    /**
     * Set by attach; any report call made before attach throws, because this lateinit field is
     * still uninitialised.
     */
    private lateinit var mContext: Context
    /**
     * Formats instants as day strings in the device's default time zone, so two times compare
     * equal exactly when they fall on the same calendar day.
     */
    @SuppressLint("SimpleDateFormat")
    private val dayFormat = SimpleDateFormat("yyyyMMdd")
    private companion object {
        private const val TAG = "AppsFlyer"
        private const val devKey = "YOUR_APPSFLYER_DEV_KEY"

        // Prefs key whose true value marks that first_purchase has already been logged from this
        // device's stored prefs.
        private const val FIRST_PURCHASE_KEY = "REPORTED_FIRST_PURCHASE"

    }

    @SuppressLint("SimpleDateFormat")
    private fun isSameDay(time: Int): Boolean {
        // Non-positive times, such as a registration time of 0, never count as today.
        if(time <= 0) {
            return false
        }
        // time is in seconds; multiplying by 1000L widens to Long first, since time * 1000 as Int
        // would overflow for any value above 2147483 seconds.
        val date1 = Date(time * 1000L)
        val date2 = Date(System.currentTimeMillis())
        return dayFormat.format(date1) == dayFormat.format(date2)
    }

    override fun attach(context: Context) {
        this.mContext = context
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(false)
        appsFlyer.setCollectAndroidID(true)
        // init registers the key and listener before start begins tracking; every logEvent below
        // goes through this same singleton.
        appsFlyer.init(devKey, AttributionListener(), context)
        appsFlyer.start(context)
    }

    override fun reportRegister() {
        Log.d(TAG, "Report `Register` event.")
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            "af_complete_registration",
            mapOf("af_registration_method" to "Default")
        )
    }

    override fun reportLogin(userInfo: UserInfo) {
        Log.d(TAG, "Report `Logged` event.")
        // The userInfo argument is not sent; the login event carries no parameters.
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            "af_login",
            null
        )
    }

    override fun reportPurchase(amount: Int, currencyCode: String) {
        Log.d(TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode")
        // Negative amounts produce only the debug line; an amount of 0 still logs both events.
        if(amount < 0) {
            return
        }
        // The flag is written only after logEvent, so first_purchase is sent once per stored
        // prefs, while af_purchase below is sent for every purchase, the first included.
        if(!Prefs.getBoolean(FIRST_PURCHASE_KEY)) {
            AppsFlyerLib.getInstance().logEvent(
                mContext,
                "first_purchase",
                mapOf(
                    "af_price" to amount,
                    "af_currency" to currencyCode
                )
            )
            Prefs.putBoolean(FIRST_PURCHASE_KEY, true)
        }
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            "af_purchase",
            mapOf(
                "af_revenue" to amount,
                "af_currency" to currencyCode
            )
        )
    }

    override fun reportTutorialCompleted() {
        Log.d(TAG, "Report `TutorialCompleted` event.")
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            "af_tutorial_completion",
            mapOf("af_success" to true)
        )
    }

    override fun reportLevel(level: Int, registerTime: Int) {
        Log.d(TAG, "onLevelAchieved: level = $level")
        // Every call logs af_level_achieved; the milestones below are extra events on top of it.
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            "af_level_achieved",
            mapOf("af_level" to level)
        )
        // Only exact matches fire, so jumping from level 4 to 6 never logs af_lv5.
        when (level) {
            5 -> {
                Log.d(TAG, "Report `af_lv5` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv5", mapOf("af_level" to level))
            }
            15 -> {
                Log.d(TAG, "Report `af_lv15` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv15", mapOf("af_level" to level))
            }
            20 -> {
                Log.d(TAG, "Report `af_lv20` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv20", mapOf("af_level" to level))
            }
            30 -> {
                Log.d(TAG, "Report `af_lv30` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv30", mapOf("af_level" to level))
            }

        }
        /**
        注册当天达到以下等级事件：
        18级：af_firstDay_lv18
        35级：af_firstDay_lv35
        40级：af_firstDay_lv40
         * */
        if (isSameDay(registerTime)) {
            // isSameDay compares registerTime with the moment of this call, so level 35 reported
            // on the registration day logs af_level_achieved and af_firstDay_lv35, while the same
            // call a day later logs only af_level_achieved.
            when (level) {
                18 -> {
                    Log.d(TAG, "Report `af_firstDay_lv18` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstDay_lv18", mapOf("af_level" to level))
                }
                35 -> {
                    Log.d(TAG, "Report `af_firstDay_lv35` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstDay_lv35", mapOf("af_level" to level))
                }
                40 -> {
                    Log.d(TAG, "Report `af_firstDay_lv40` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstDay_lv40", mapOf("af_level" to level))
                }
            }
        }
    }

}
