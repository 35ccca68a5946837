/*
 * Checks payment rules that need no full purchase: PurchaseParams must come back unchanged from a
 * Bundle, a PurchaseSession must write its ids and ordered steps as JSON, and PaymentViewModel
 * must turn each failing billing code into a fixed message and upload a log. Uploaded logs are
 * read back from the "Index/addGoogleOrderLog" requests that GameServer records. PaymentTestBase
 * waits for activation before each test. steps() renders each logged action as "actionId:status".
 */
package com.valmelor.global.gamesdk.payment

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.internal.ui.payment.PaymentViewModel
import com.valmelor.global.gamesdk.internal.ui.payment.PurchaseResult
import com.valmelor.global.gamesdk.internal.ui.payment.toBundle
import com.valmelor.global.gamesdk.internal.ui.payment.toPurchaseParams
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseSession
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseSession.PurchaseAction
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseSession.PurchaseAction.ActionResult
import com.valmelor.global.gamesdk.stub.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PurchaseRulesTest : PaymentTestBase() {

    @Test
    fun purchaseParamsSurviveTheBundle() {
        // full sets every optional field and bare leaves the SKU type, callback URL and payload
        // unset, so the round trip covers both given values and defaults.
        val full = PurchaseParams.Build("vip_month").setSkuType(PurchaseParams.SkuType.SUBS).setProductName("VIP")
            .setOrderId("o7").setServerName("s2").setPayCallbackUrl("https://game.example/cb").setPayload("p=1").build()
        val bare = PurchaseParams.Build("gem_60").setProductName("Gems").setOrderId("o8").setServerName("s1").build()
        for (p in listOf(full, bare)) assertEquals(p.toString(), p.toBundle().toPurchaseParams().toString())
        // The SKU type is also checked on its own, so losing SUBS fails here directly rather than
        // only through toString.
        assertEquals(PurchaseParams.SkuType.SUBS, full.toBundle().toPurchaseParams().skuType)
    }

    @Test
    fun sessionWritesItsStepsInOrder() {
        // Only the cp order id and SKU type are set, so the JSON must leave out orderId rather
        // than write it empty.
        val json = JSONObject(PurchaseSession().apply {
            setCpOrderId("cp1")
            setSkuType(1)
            // success() is logged with status 0 and the cancel result with -1, giving "1:0" and
            // "3:-1" below.
            addAction(PurchaseAction(1, ActionResult.success(), 100))
            addAction(PurchaseAction(3, ActionResult(-1, "用户取消支付"), 101))
        }.toJson()!!)
        assertEquals("cp1", json.getString("cpOrderId"))
        assertFalse(json.has("orderId"))
        assertEquals(1, json.getInt("skuType"))
        assertEquals(listOf("1:0", "3:-1"), steps(json))
        // The exact text pins key order, the description taken from actionId 3, the raw timestamp,
        // and the message carried from the ActionResult.
        assertEquals("""{"actionId":3,"actionDesc":"GooglePlay购买结果","timestamp":101,"status":-1,"message":"用户取消支付"}""",
            json.getJSONArray("actions").getJSONObject(1).toString())
    }

    @Test
    fun billingFailuresGiveTheirMessage() {
        // 99 is no billing response code, so it must fall through to "unknown".
        val expected = mapOf(
            BillingResponseCode.SERVICE_TIMEOUT to "The request has reached the maximum timeout before Google Play responds.",
            BillingResponseCode.FEATURE_NOT_SUPPORTED to "Requested feature is not supported by Play Store on the current device.",
            BillingResponseCode.SERVICE_DISCONNECTED to "Play Store service is not connected now - potentially transient state.",
            BillingResponseCode.USER_CANCELED to "User pressed back or canceled a dialog.",
            BillingResponseCode.SERVICE_UNAVAILABLE to "Network connection is down.",
            BillingResponseCode.BILLING_UNAVAILABLE to "Billing API version is not supported for the type requested.",
            BillingResponseCode.ITEM_UNAVAILABLE to "Requested product is not available for purchase.",
            BillingResponseCode.DEVELOPER_ERROR to "Invalid arguments provided to the API.",
            BillingResponseCode.ERROR to "Fatal error during the API action.",
            BillingResponseCode.ITEM_ALREADY_OWNED to "Failure to purchase since item is already owned.",
            BillingResponseCode.ITEM_NOT_OWNED to "Failure to consume since item is not owned.",
            99 to "unknown")
        for ((code, message) in expected) {
            // A new model for each code, so every resultState starts empty.
            val model = PaymentViewModel(app)
            // The debug message "debug" appears in no expected text, so the result message must
            // come from the code and not from the BillingResult.
            model.onPurchasesUpdated(billingResult(code, "debug"), null)
            assertEquals(PurchaseResult(code, message), model.resultState.value)
        }
        // Each failure's log goes out before the test ends.
        idleUntil { uploads().size >= expected.size }
    }

    @Test
    fun logSwapsDisconnectedAndCanceled() {
        // Before an order the step is logged under "-1". USER_CANCELED -> -1 is in the unpaid purchase.
        PaymentViewModel(app).onPurchasesUpdated(billingResult(BillingResponseCode.SERVICE_DISCONNECTED, "gone"), null)
        // The log upload is asynchronous, so the test waits until a log containing the debug
        // message has gone out.
        idleUntil { uploads().any { "\"gone\"" in it } }
        val actions = JSONObject(uploads().last { "\"gone\"" in it }).getJSONArray("actions")
        val step = actions.getJSONObject(actions.length() - 1)
        // SERVICE_DISCONNECTED is -1 as a response code but must be logged with status 1 under
        // actionId 3, with its debug message as the step message.
        assertEquals(listOf(3, 1, "gone"), listOf(step.getInt("actionId"), step.getInt("status"), step.getString("message")))
    }

    /**
     * Every uploaded log so far, in request order. !! fails the test if a log request has no "log"
     * parameter.
     */
    private fun uploads() = GameServer.requestsTo("Index/addGoogleOrderLog").map { it.params["log"]!! }

    /**
     * The billing stub keeps BillingResult's (int, String) constructor package-private, so the
     * test opens it by reflection.
     */
    private fun billingResult(code: Int, message: String) = BillingResult::class.java
        .getDeclaredConstructor(Int::class.java, String::class.java).apply { isAccessible = true }.newInstance(code, message)
}
