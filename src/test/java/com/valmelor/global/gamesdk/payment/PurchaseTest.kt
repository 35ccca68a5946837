/*
 * Runs whole purchases from GameSdk.launchPurchase through PaymentActivity, the billing stub and
 * the GameServer stub. It then checks the game's purchase events, which server endpoints were
 * called and in what order, the order's state, and the uploaded purchase log.
 * BillingClient.setPurchaseAnswer decides whether the stub's billing flow pays or answers
 * USER_CANCELED, and GameServer.orderError and verifyError inject server failures. buy() idles
 * until the pay screen finishes, so every check after it sees the finished flow. A paid in-app
 * product logs steps 1 to 6 and a subscription logs steps 1 to 4.
 */
package com.valmelor.global.gamesdk.payment

import com.appsflyer.AppsFlyerLib
import com.android.billingclient.api.BillingClient
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.internal.ui.payment.PaymentActivity
import com.valmelor.global.gamesdk.proguard.device.Prefs
import com.valmelor.global.gamesdk.stub.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

class PurchaseTest : PaymentTestBase() {

    @Test
    fun argumentsAreCheckedAndNothingOpensWhenLoggedOut() {
        // Each builder lacks one required value: the product name, the order id, or a non-empty
        // server name.
        for (p in listOf(PurchaseParams.Build("gem_60").setOrderId("o1").setServerName("s1"),
                PurchaseParams.Build("gem_60").setProductName("Gems").setServerName("s1"),
                PurchaseParams.Build("gem_60").setProductName("Gems").setOrderId("o1").setServerName(""))) {
            // The arguments are rejected at once on the calling thread, before any screen or
            // request.
            assertThrows(IllegalArgumentException::class.java) { GameSdk.launchPurchase(p.build()) }
        }
        // These params are valid, but no one is logged in, so no screen may start and no order may
        // be placed.
        GameSdk.launchPurchase(params("gem_60"))
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(GameServer.requestsTo("Index/placeOrder").isEmpty())
    }

    @Test
    fun paidInAppProductIsOrderedVerifiedConsumedAndDelivered() {
        loginAsGuest()
        BillingClient.setPurchaseAnswer(true)
        // The events already logged are counted, so drop(seen) looks only at this purchase's
        // af_purchase event.
        val seen = AppsFlyerLib.getLoggedEvents().size
        val p = params("gem_60")
        buy(p)
        assertEquals(listOf("purchaseSucceed"), purchaseEvents())
        val order = GameServer.orders.last()
        assertEquals("gem_60", order.goodId)
        assertTrue(order.verified && order.delivered)
        // The game's order id goes to placeOrder, the server's tradeSn identifies the order at
        // verify, and the purchase token identifies it at notify.
        assertEquals(p.orderId, GameServer.requestsTo("Index/placeOrder").last().params["order_id"])
        assertEquals(order.tradeSn, GameServer.requestsTo("Respond/google_verify").last().params["trade_sn"])
        assertEquals(order.purchaseToken, GameServer.requestsTo("Respond/google_notify").last().params["purchaseToken"])
        // The exact list also proves that no repay call ran, since nothing was left over.
        assertEquals(listOf("Index/placeOrder", "Respond/google_verify", "Respond/google_notify"), payCalls())
        // Revenue in whole units (4.99 USD -> 4) and the catalogue's currency.
        val revenue = AppsFlyerLib.getLoggedEvents().drop(seen).single { it.key == "af_purchase" }.value
        assertEquals(mapOf("af_revenue" to 4, "af_currency" to "USD"), revenue)
        val log = log(p.orderId)
        // The log's orderId is the server's tradeSn, while log() found it by the game's cpOrderId.
        assertEquals(order.tradeSn, log.getString("orderId"))
        assertEquals(listOf("1:0", "2:0", "3:0", "4:0", "5:0", "6:0"), steps(log))
    }

    @Test
    fun unpaidPurchaseFailsWithTheCancelMessage() {
        loginAsGuest()
        val p = params("gem_60")
        buy(p)
        // The answer is left unset, and the stub's flow cancels unless told to pay. The event text
        // is the view model's USER_CANCELED message, not the stub's "User canceled." debug
        // message.
        assertEquals(listOf("purchaseFailed:User pressed back or canceled a dialog."), purchaseEvents())
        // USER_CANCELED (1) is logged as -1.
        val log = log(p.orderId)
        assertEquals(listOf("1:0", "2:0", "3:-1"), steps(log))
        assertEquals("用户取消支付", log.getJSONArray("actions").getJSONObject(2).getString("message"))
        // The order was placed (step 2) but was never verified or delivered.
        assertTrue(GameServer.orders.last().let { !it.verified && !it.delivered })
    }

    @Test
    fun unknownProductAndServerOrderErrorFail() {
        loginAsGuest()
        val unknown = params("no_such_product")
        // The product is missing from the catalogue, yet placeOrder still runs, which is why two
        // placeOrder calls are expected below. The failure then comes at step 3 with the
        // ITEM_UNAVAILABLE message.
        buy(unknown)
        // The error is set only after the first purchase, so only the second order is refused.
        GameServer.orderError = 1501 to "Order refused."
        val refused = params("gem_60")
        buy(refused)
        assertEquals(listOf("purchaseFailed:Requested product is not available for purchase.",
            "purchaseFailed:下单失败，检查商品ID是否正确"), purchaseEvents())
        assertEquals("Could not place the order.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Index/placeOrder", "Index/placeOrder"), payCalls())
        assertEquals("3", steps(log(unknown.orderId)).last().substringBefore(':'))
        // Step 2 carries the server's error code 1301-style as its status, here 1501, and no later
        // step runs.
        assertEquals(listOf("1:0", "2:1501"), steps(log(refused.orderId)))
    }

    @Test
    fun leftoverPaidPurchaseIsConsumedAndRepairedThenTheNewOrderGoesOn() {
        loginAsGuest()
        BillingClient.setPurchaseAnswer(true)
        // Verification fails, so the paid purchase is never consumed and stays held by the billing
        // stub.
        GameServer.verifyError = 1301 to "Purchase verification failed."
        val first = params("gem_60")
        buy(first)
        assertEquals(listOf("purchaseFailed:Purchase verification failed."), purchaseEvents())
        assertEquals(listOf("1:0", "2:0", "3:0", "4:1301"), steps(log(first.orderId)))
        // The token of the unconsumed purchase, taken from the failed verify call.
        val leftover = GameServer.requestsTo("Respond/google_verify").last().params["purchaseToken"]!!
        GameServer.verifyError = null
        // Cleared so that payCalls below sees only the second purchase.
        GameServer.requests.clear()
        val second = params("gem_300")
        buy(second)
        assertEquals("purchaseSucceed", purchaseEvents().last())
        assertEquals(listOf("1:0", "2:0", "3:0", "4:0", "5:0", "6:0"), steps(log(second.orderId)))
        assertEquals(listOf(leftover), GameServer.repairedTokens)
        // Compared as a set, so where the repay call falls among the other calls is not pinned.
        assertEquals(setOf("Respond/google_repay", "Index/placeOrder", "Respond/google_verify", "Respond/google_notify"),
            payCalls().toSet())
        assertTrue(GameServer.orders.last().let { it.goodId == "gem_300" && it.delivered })
    }

    @Test
    fun subscriptionIsVerifiedThroughItsOwnEndpoint() {
        loginAsGuest()
        BillingClient.setPurchaseAnswer(true)
        val p = params("vip_month", PurchaseParams.SkuType.SUBS)
        buy(p)
        assertEquals(listOf("purchaseSucceed"), purchaseEvents())
        // A subscription is verified at google_verify_sub, and no notify follows.
        assertEquals(listOf("Index/placeOrder", "Respond/google_verify_sub"), payCalls())
        assertTrue(GameServer.orders.last().verified)
        val log = log(p.orderId)
        assertEquals(2, log.getInt("skuType"))
        // Four steps only: nothing is consumed or notified for a subscription.
        assertEquals(listOf("1:0", "2:0", "3:0", "4:0"), steps(log))
    }

    /**
     * A random cp order id lets log() find each purchase's own log, even when one test buys twice.
     */
    private fun params(product: String, type: PurchaseParams.SkuType = PurchaseParams.SkuType.INAPP) =
        PurchaseParams.Build(product).setSkuType(type).setProductName("Gems").setServerName("s1")
            .setOrderId("cp-" + UUID.randomUUID()).build()

    /** The game asks to buy; the pay screen opens and runs until it closes. */
    private fun buy(p: PurchaseParams) {
        GameSdk.launchPurchase(p)
        val intent = shadowOf(app).nextStartedActivity
        // The launch must have started PaymentActivity, or the flow below has nothing to drive.
        assertEquals(PaymentActivity::class.java.name, intent.component!!.className)
        // setup() takes the screen through create, start and resume, which begins the payment.
        val screen = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        idleUntil { screen.isFinishing }
    }

    /**
     * Keeps the purchase callbacks, seen as "purchaseSucceed" or "purchaseFailed:<message>".
     */
    private fun purchaseEvents() = events.filter { it.startsWith("purchase") }

    /**
     * Order placement and every Respond/ call, in request order. Log uploads and other traffic are
     * dropped.
     */
    private fun payCalls() = GameServer.requests.map { it.path }.filter { it.startsWith("Respond/") || it == "Index/placeOrder" }
}

abstract class PaymentTestBase : SdkTestBase() {
    /** The start's activation (the first signed request) goes out while this app lives; signed later it ends the JVM. */
    @Before
    fun settle() {
        // If the ACTIVATED flag is already saved, there is nothing to wait for.
        if (!Prefs.getBoolean("ACTIVATED")) awaitRequest("Auth/track")
    }

    /** The purchase log the server got for a game order id (waits for it). */
    fun log(orderId: String): JSONObject {
        var found: JSONObject? = null
        idleUntil {
            // The latest upload for the order wins, so each read sees the steps logged so far. The
            // loop repeats until one exists.
            found = GameServer.requestsTo("Index/addGoogleOrderLog").map { JSONObject(it.params["log"]!!) }
                .lastOrNull { it.optString("cpOrderId") == orderId }
            found != null
        }
        return found!!
    }
}

/** The logged steps as "actionId:status". */
internal fun steps(log: JSONObject) = log.getJSONArray("actions").let { a ->
    (0 until a.length()).map { a.getJSONObject(it).let { s -> "${s.getInt("actionId")}:${s.getInt("status")}" } }
}
