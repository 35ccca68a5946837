/*
 * Tracks play time since sessionStartMillis and sends it to the server. While the app is in the
 * foreground, a HandlerThread runs this Runnable every 60 seconds to call the heartbeat API. On
 * stop, or when the process goes to the background, the companion sends the remaining time through
 * reportPlayDuration on a coroutine. The session start lives in the companion, so the service
 * instance and the static stop share it, and each successful report resets it so the next report
 * counts only new time. onStartCommand must create the handler before heartbeats or ON_RESUME
 * rescheduling take effect.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResponse
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.model.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 玩家在线心跳信息。以每60s一次的频率上报在线时长。
 * 前后台切换时的操作：
 * - 进入后台：立即上报，不再更新累计时长。
 * - 回到前台：更新当前时间
 *
 * 每次上报成功之后，累计时长清零。
 * 立即上报的时机：
 * - 切换到后台时。
 * - 应用退出时。
 * */
class PlayDurationStatsService : Service(), LifecycleEventObserver, Runnable {

    /**
     * Created in onStartCommand and quit in onDestroy; while null, no heartbeat can be posted.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    companion object ServiceLauncher {
        private const val TAG = "PlayDurationStats"

        private const val HEARTBEAT_INTERVAL_MS = 60_000L
        /**
         * Monotonic start of the unreported interval, taken from elapsedRealtime so wall-clock
         * changes do not affect it.
         */
        private var sessionStartMillis: Long = 0L

        fun start(context: Context) {
            context.startService(Intent(context, PlayDurationStatsService::class.java))
        }

        fun stop(context: Context) {
            // The report coroutine reads sessionStartMillis later on the main thread, and
            // onDestroy does not reset it, so it still measures from the last reset.
            launchRemainingReport()
            try {
                context.stopService(Intent(context, PlayDurationStatsService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun computeElapsedSeconds(): Int {
            // Example: a start of 10_000 ms and a current reading of 75_500 ms give 65 seconds;
            // integer division drops the fraction.
            return ((SystemClock.elapsedRealtime() - sessionStartMillis) / 1000).toInt()
        }

        /**
         * 上报在线时长，仅在在线时长超过5秒时才会执行。
         * */
        private fun launchRemainingReport(): Job {
            return GlobalScope.launch(Dispatchers.Main) {
                try {
                    // Sessions of 5 seconds or less are skipped and the start is left unchanged,
                    // so their time carries into the next report.
                    if (computeElapsedSeconds() <= 5) {
                        return@launch
                    }
                    val elapsedSeconds = computeElapsedSeconds()
                    val response = ApiClient.apiService.reportPlayDuration(
                        duration = elapsedSeconds
                    )
                    val result = response.toResult()
                    if (result is ApiResult.Success) {
                        Log.d(TAG, "上报剩余游戏时长成功")
                        // Only success resets the start; after a failure or exception the same
                        // time is counted again in a later report.
                        sessionStartMillis = SystemClock.elapsedRealtime()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "上报剩余游戏时长失败", e)
                }
            }
        }

    }

    private fun scheduleHeartbeat() {
        // Does nothing while handler is null, that is, before onStartCommand or after onDestroy.
        handler?.postDelayed(this, HEARTBEAT_INTERVAL_MS)
    }

    /**
     * 提示登录
     * */
    private fun handleHeartbeat(response: ApiResponse<Duration>) {
        // Code 0 and any unlisted code do nothing; 2301, 2302 and 1037 show a notice with
        // mustReLogin true, and 2303 shows one with it false.
        when (response.code) {
            0 -> {}
            2301, 2302 -> {
                showReLoginNotice(response.error, true)
            }
            1037 -> {
                showReLoginNotice(response.error, true)
            }
            2303 -> {//提示是否重新登录
                showReLoginNotice(response.error, false)
            }
            else -> {}
        }
    }

    /**
     * 提示是否重新登录
     * @param mustReLogin 如果是false，则提示是否重新登录。
     * */
    private fun showReLoginNotice(message: String?, mustReLogin: Boolean) {
        try {
            // Launch errors are caught and logged, so run still reaches scheduleHeartbeat.
            AccountNotifyActivity.start(this, message, mustReLogin)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "Start AccountNotifyActivity error", e)
        }
    }

    //region 生命周期相关
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Reset on creation, so time before the service existed is never counted.
        sessionStartMillis = SystemClock.elapsedRealtime()
        val processLifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        // Observes the whole process, so foreground and background events reflect all activities
        // together, not a single one.
        processLifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy() {
        val processLifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        processLifecycleOwner.lifecycle.removeObserver(this)

        // Pending heartbeats are removed before the thread quits, so none stays queued on its
        // looper.
        handler?.removeCallbacks(this)
        handler = null
        handlerThread?.quit()
        handlerThread = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated start calls reuse the existing thread, but each call still posts another
        // heartbeat.
        if (handlerThread == null) {
            val ht = HandlerThread("PlayDurationStats")
            ht.start()
            handler = Handler(ht.looper)
            handlerThread = ht
        }
        scheduleHeartbeat()
        // The system will not recreate the service after killing it; start must be called again.
        return START_NOT_STICKY
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {//应用回到前台
                Log.d(TAG, "onStateChanged: On foreground.")
                // A null thread means onStartCommand has not run or onDestroy has, so resuming
                // then neither resets the start nor posts a heartbeat.
                if (handlerThread != null) {
                    sessionStartMillis = SystemClock.elapsedRealtime()
                    scheduleHeartbeat()
                }
            }
            Lifecycle.Event.ON_STOP -> {//应用回到后台
                Log.d(TAG, "onStateChanged: On background")
                // Heartbeats stop while in the background; the remaining time goes out once
                // through the coroutine, and ON_RESUME later resets the start.
                handler?.removeCallbacks(this)
                launchRemainingReport()
            }
            else -> {}
        }
    }
    //endregion

    /**
     * 上报在线时长
     * */
    override fun run() {
        // run executes on the HandlerThread, so the blocking execute call below stays off the main
        // thread.
        val userProfile = AppCache.getUserProfileOrNull()
        if (userProfile == null) {
            //用户未登录
            Log.w(TAG, "未登录，停止服务")
            // stopSelf leads to onDestroy, which removes the observer and quits the thread; no
            // heartbeat is rescheduled.
            stopSelf()
            return
        }
        val elapsedSeconds = computeElapsedSeconds()
        // Returning here skips scheduleHeartbeat, so the loop stays idle until the next ON_RESUME
        // or start call posts it again.
        if (elapsedSeconds < 5) {
            return
        }
        val call = ApiClient.apiService.heartbeat(
                duration = elapsedSeconds
            )
        try {
            val response = call.execute()
            if (!response.isSuccessful) {
                Log.e(TAG, "请求[heartbeat]接口失败, code = ${response.code()}")
            } else {
                val responseBody = response.body()
                if (responseBody != null) {
                    // The start resets only when a body arrives; HTTP errors and empty bodies keep
                    // the time for the next heartbeat.
                    sessionStartMillis = SystemClock.elapsedRealtime()
                    handleHeartbeat(responseBody)
                } else {
                    Log.e(TAG, "请求[heartbeat]接口失败，ResponseBody==null")
                }
            }
            // Both this path and the catch below post the next heartbeat 60 seconds later,
            // whatever the request's outcome.
            scheduleHeartbeat()
        } catch (e: Exception) {
            Log.e(TAG, "请求[heartbeat]接口失败", e)
            scheduleHeartbeat()
        }
    }

}
