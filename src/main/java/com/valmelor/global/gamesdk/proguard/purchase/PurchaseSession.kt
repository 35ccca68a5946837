/*
 * Records the timeline of one purchase as a random session id, optional order ids, a SKU type and
 * an ordered list of steps. Each PurchaseAction records a step id, a result code and message, and
 * a timestamp in seconds. toJson turns the whole session into a JSON string, skipping any step
 * that fails to serialize. Nothing is sent from here: callers build the session and upload the
 * string themselves.
 */
package com.valmelor.global.gamesdk.proguard.purchase

import java.util.LinkedList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PurchaseSession {
    companion object {
        /**
         * Step ids in the order a purchase moves through them. Any id outside 1 to 6 gets the
         * fallback description.
         */
        const val ACTION_CP_PAY = 1
        const val ACTION_CREATE_ORDER = 2
        const val ACTION_GOOGLE_PURCHASE = 3
        const val ACTION_SERVER_VERIFY = 4
        const val ACTION_CONSUME = 5
        const val ACTION_DELIVER = 6

        private fun getActionDescription(actionId: Int): String {
            return when (actionId) {
                ACTION_CP_PAY -> "CP调用支付接口"
                ACTION_CREATE_ORDER -> "Acme下单"
                ACTION_GOOGLE_PURCHASE -> "GooglePlay购买结果"
                ACTION_SERVER_VERIFY -> "Acme服务端验证购买"
                ACTION_CONSUME -> "GooglePlay消耗购买"
                ACTION_DELIVER -> "通知服务端发货"
                else -> "未知"
            }
        }
    }

    data class PurchaseAction(
        val actionId: Int,
        val result: ActionResult,
        val timestamp: Int = (System.currentTimeMillis() / 1000).toInt()
    ) {
        /**
         * Returns null instead of throwing, so the session's toJson can leave out a step it cannot
         * build.
         */
        fun toJson(): JSONObject? {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("actionId", actionId)
                jsonObject.put("actionDesc", getActionDescription(actionId))
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("status", result.code)
                jsonObject.put("message", result.message)
                return jsonObject
            } catch (ex: JSONException) {
                ex.printStackTrace()
                return null
            }
        }

        data class ActionResult(
            val code: Int,
            val message: String
        ) {
            companion object {
                /**
                 * Code 0 with message "success" marks a successful step. Any other code is written
                 * out as the status unchanged.
                 */
                fun success() =
                    ActionResult(
                        code = 0,
                        message = "success"
                    )
            }
        }
    }

    /**
     * A new id for each instance, so two sessions created for the same order get different ids.
     */
    private val sessionId = UUID.randomUUID().toString()

    private var cpOrderId: String? = null
    private var orderId: String? = null
    /**
     * Stays 0 until setSkuType is called, and is written to JSON either way.
     */
    private var skuType: Int = 0

    /**
     * Keeps insertion order, so the JSON lists steps in the order they were recorded.
     */
    private val actions = LinkedList<PurchaseAction>()

    fun addAction(action: PurchaseAction) {
        actions.add(action)
    }

    fun setCpOrderId(cpOrderId: String) {
        this.cpOrderId = cpOrderId
    }

    fun setOrderId(orderId: String) {
        this.orderId = orderId
    }

    fun setSkuType(skuType: Int) {
        this.skuType = skuType
    }

    /**
     * putOpt leaves out null values, so an unset order id is simply missing. For example, a
     * session with cpOrderId "A1" and one success step gives an object with id, cpOrderId "A1",
     * skuType 0 and an actions array of one entry, with no orderId key.
     */
    fun toJson(): String? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("id", sessionId)
            jsonObject.putOpt("cpOrderId", cpOrderId)
            jsonObject.putOpt("orderId", orderId)
            jsonObject.putOpt("skuType", skuType)

            val array = JSONArray()
            for (action in actions) {
                val actionJson = action.toJson()
                // Steps whose toJson returned null are dropped from the array.
                if (actionJson != null) {
                    array.put(actionJson)
                }
            }

            jsonObject.put("actions", array)

            return jsonObject.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

}
