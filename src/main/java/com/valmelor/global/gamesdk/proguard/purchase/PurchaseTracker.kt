/*
 * Tracks purchase sessions in memory, keyed by a string that is also stored as the session's
 * cpOrderId. Every public call looks up the session for the key, creating it on first use, and
 * then updates it. recordActionAndFlush is the final step: it adds the action and uploads the
 * session log. The session is then removed once the upload coroutine finishes.
 */
package com.valmelor.global.gamesdk.proguard.purchase

import android.util.Log
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PurchaseTracker {
    private const val TAG = "PurchaseTracking"

    /**
     * Lives only in process memory, so sessions not yet flushed are lost when the process ends.
     */
    private val sessions = HashMap<String, PurchaseSession>()

    /**
     * A new session takes the key as its cpOrderId and is stored before it is returned.
     */
    private fun getOrCreateSession(key: String): PurchaseSession {
        if (sessions.containsKey(key)) {
            return sessions[key]!!
        }
        return PurchaseSession().apply {
            setCpOrderId(key)
            sessions[key] = this
        }
    }

    // Uploads the session log, then drops the session whether or not the upload succeeded.
    private fun flushSession(key: String) {
        // If serialization returns null, nothing is launched and the session stays in the map.
        sessions[key]?.toJson()?.let {
            Log.d(TAG, "log: $it")
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    ApiClient.apiService.addGoogleOrderLog(it).toResult()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs on the main thread after the request returns or throws.
                sessions.remove(key)
            }
        }

    }

    fun recordAction(key: String, action: PurchaseSession.PurchaseAction) {
        getOrCreateSession(key).addAction(action)
    }

    fun recordActionAndFlush(key: String, action: PurchaseSession.PurchaseAction) {
        getOrCreateSession(key).addAction(action)
        flushSession(key)
    }

    fun setOrderId(key: String, orderId: String) {
        getOrCreateSession(key).setOrderId(orderId)
    }

    fun setSkuType(key: String, skuType: Int) {
        getOrCreateSession(key).setSkuType(skuType)
    }
}
