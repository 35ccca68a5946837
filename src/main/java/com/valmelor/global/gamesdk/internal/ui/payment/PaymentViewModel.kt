/*
 * Runs a Google Play purchase from the game's request to the delivery or failure result, and posts
 * its progress to the UI through four LiveData streams. startPurchase stores the activity and
 * parameters; in-app items first clear one old unconsumed purchase, and then createOrder places an
 * order with the game server and launchBillingFlow looks up the product and opens Google Play.
 * Play's answer comes back through onPurchasesUpdated, which has the server verify each purchase;
 * in-app items are then consumed and delivery is reported, while subscriptions finish right after
 * verification. Shared mutable state (purchaseParams, currentOrder, skuDetails, the connection
 * flag) is filled in this order, so later steps depend on earlier ones having run. Every step is
 * also recorded in PurchaseTracker under the game's order id.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.internal.ui.ObservableValue
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.model.Order
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseSession
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseSession.PurchaseAction
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseSession.PurchaseAction.ActionResult
import com.valmelor.global.gamesdk.proguard.purchase.PurchaseTracker
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * 此类是google支付业务逻辑相关代码, 接收支付请求
 *
 */
class PaymentViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener {

    /**
     * Mutable backing values; only the read-only LiveData views below are exposed.
     */
    private val _replenishmentState = ObservableValue<Boolean>()
    private val _orderState = ObservableValue<Boolean>()
    private val _verifyingState = ObservableValue<Boolean>()
    private val _resultState = ObservableValue<PurchaseResult>()

    /**
     * [BillingClient]的实现, 这是一个Google计费库API，方便Android应用通过Google Play开展业务.
     */
    private val billingClient = BillingClient.newBuilder(getApplication())
        .enablePendingPurchases() // 必须设置 enablePendingPurchases
        .setListener(this)
        .build()
    /**
     * [BillingClient]连接Google Play 商店是否成功
     */
    private var connected: Boolean = false

    /**
     * Emits true once an old purchase has been consumed and false if that consume fails; it is not
     * emitted when nothing was pending.
     */
    val replenishmentState: LiveData<Boolean> // 补单状态
        get() = _replenishmentState
    /**
     * Emits true when the server accepted the order and false on a server failure or exception;
     * true does not mean Google Play opened.
     */
    val orderState: LiveData<Boolean> // 下单结果状态
        get() = _orderState
    /**
     * Set to true on entry to verification, before the order check, and never reset here.
     */
    val verifyingState: LiveData<Boolean> // 订单校验状态
        get() = _verifyingState
    /**
     * Receives both success and every error. Code 0 with "success" marks success; other codes are
     * Play response codes or server error codes.
     */
    val resultState: LiveData<PurchaseResult> // 支付结果状态
        get() = _resultState

    /**
     * 连接GooglePlay结算库服务失败时的处理.
     */
    private val connectionErrorHandler: (Int, String?) -> Unit = { code: Int, msg: String? ->
        Log.e(TAG, "连接GooglePlay结算库服务失败，code=$code, message=$msg")
    }

    // 用PurchaseFlow需要Activity实例, 用弱引用防止内存泄露
    private var activityRef: WeakReference<Activity>? = null

    /**
     * 开始购买商品的参数
     */
    private var purchaseParams: PurchaseParams? = null

    /**
     * 下单返回的订单数据
     */
    private var currentOrder: Order? = null

    /**
     * 商品SKU(Stock Keep Unit最小存货单位)详细信息
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Key for every PurchaseTracker call: the game's own order id from purchaseParams, or "-1"
     * before startPurchase has stored parameters.
     */
    private fun currentOrderId(): String {
        return purchaseParams?.orderId ?: "-1"
    }

    /**
     * 查询已购买但尚未消耗的库存[PurchaseParams.SkuType.INAPP]商品信息, 易耗品是一次性的，用过就没了鸟.
     */
    private fun queryUnconsumedPurchases() {
        // Only INAPP purchases are checked here, because consumables block a new buy of the same
        // item until they are consumed.
        Log.d(TAG, "Step 1: 查询已购买但未消耗的商品")
        // The query runs only after a connection exists; if connecting fails the step is dropped
        // and only a log line is written.
        runWhenConnected {
            val noConsumedPurchases: MutableList<Purchase> = ArrayList()
            // 如果我们不是添加订阅订单,则在[SkuType.INAPP]情况下检查是否存在未经消耗的旧订单.
            // [BillingClient.SkuType.SUBS]订阅是有期限的, 不需要消耗 :)
            val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            // A non-OK query is treated like an empty list, so the flow goes straight on to
            // placing a new order.
            if (purchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // 过滤未被消费的购买.
                purchaseResult.purchasesList.forEach { purchase: Purchase ->
                    // 只有购买成功的商品才消耗
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) noConsumedPurchases += purchase
                }
            }
            // Pending (not yet paid) purchases are left out by the filter above, so they never
            // trigger the consume step.
            Log.d(TAG, "查询已支付但未消耗购买信息 : noConsumedPurchases = $noConsumedPurchases")
            // Only the first unconsumed purchase is handled per run; with two leftovers, the
            // second stays unconsumed while the new order proceeds.
            if (noConsumedPurchases.isEmpty()) {
                // 无未消耗的订单信息 创建新订单
                createOrder()
            } else {
                // 有未消耗的订单信息 先消耗
                consumePurchase(noConsumedPurchases[0])
            }
        }
    }

    /**
     * 启动针对新SKU的购买(订阅), 进入购买流程.
     */
    private fun startSubsFlow() {
        // Subscriptions skip the unconsumed check and go straight to placing the order.
        createOrder()
    }

    /**
     * 消耗已购买的商品信息.
     */
    private fun consumePurchase(purchase: Purchase) {
        Log.d(TAG, "查询到购买未消耗, purchase=$purchase")
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // After a successful consume the server is told to repair the old order and a new order is
        // started; the two run independently, and the new order does not wait for the server
        // reply.
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { consumeResult, _ ->
                if (consumeResult.isSuccessful) {
                    _replenishmentState.value = true
                    // 通知服务端已消耗商品成功并进行补单
                    notifyServerConsumed(purchase)
                    // 创建新的订单并进行购买
                    createOrder()
                } else {
                    // On a failed consume the flow stops here: no order is placed and resultState
                    // gets nothing.
                    _replenishmentState.value = false
                }
            }
        }
    }

    /**
     * 通知服务端已消耗商品成功并进行补单
     */
    private fun notifyServerConsumed(purchase: Purchase) = viewModelScope.launch {
        // The token of the consumed purchase identifies the old purchase to the server.
        val params = mapOf("purchaseToken" to purchase.purchaseToken)
        try {
            when (val result = ApiClient.apiService.repairPurchase(params = params).toResult()) {
                is ApiResult.Success -> Log.d(TAG, "通知服务端补单成功")
                is ApiResult.Failure -> Log.d(
                    TAG,
                    "通知服务端补单失败, code=${result.code}, error=${result.error}"
                )
            }
        } catch (e: Exception) {
            // Failures are only logged, so a failed repair does not stop the new purchase.
            Log.e(TAG, "通知服务端补单失败", e)
        }
    }

    /**
     * 调用游戏SDK下单接口下单
     * 下单完成后, 调用 [launchBillingFlow] 拉起google play进行支付操作
     */
    private fun createOrder() = viewModelScope.launch {
        // Without stored parameters the coroutine ends silently and orderState is not posted.
        val purchaseParams = purchaseParams ?: return@launch
        Log.d(
            TAG,
            "Step 2: 下单 >>>> CP productId = ${purchaseParams.productId} ," +
                    " skuType = ${purchaseParams.skuType}"
        )
        // Required order fields; the optional ones below are sent only when non-null and
        // non-empty.
        val params: MutableMap<String, String> = mutableMapOf(
            "pay_id" to "1",
            "order_id" to purchaseParams.orderId,
            "good_id" to purchaseParams.productId,
            "goods_name" to purchaseParams.productName,
            "servername" to purchaseParams.serverName
        )
        purchaseParams.payCallbackUrl?.let { if (it.isNotEmpty()) params["pay_callback_url"] = it }
        purchaseParams.payload?.let { if (it.isNotEmpty()) params["extradata"] = it }
        // The value of the whole try expression becomes orderState: true only on
        // ApiResult.Success.
        val orderState = try {
            when (val result = ApiClient.apiService.placeOrder(params = params).toResult()) {
                is ApiResult.Success -> {
                    val order = result.data
                    reportStep(PurchaseSession.ACTION_CREATE_ORDER)
                    // Links the game's order id to the id the server issued, so the tracker can
                    // relate both.
                    PurchaseTracker.setOrderId(currentOrderId(), order.orderId)
                    // Only stores the order and starts an asynchronous product lookup; it returns
                    // before Google Play opens.
                    this@PaymentViewModel.launchBillingFlow(
                        order = order,
                        skuType = purchaseParams.skuType
                    )
                    true
                }
                is ApiResult.Failure -> {
                    reportFailure(PurchaseSession.ACTION_CREATE_ORDER, result)
                    false
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Order error ", e)
            // Network exceptions are recorded with code -1 and flushed at once.
            reportStepError(PurchaseSession.ACTION_CREATE_ORDER, -1, "网络请求失败")
            false
        }
        // launchBillingFlow only starts an async SKU query, so true here means the order was
        // placed, not that Google Play opened.
        _orderState.value = orderState
    }

    /**
     * 开始进入购买流程
     * 需要注意先查询商品信息, 根据商品信息调用 [BillingClient.launchBillingFlow] 启动购买流程.
     * 并通过 [activityRef] 将当前Activity实例化进行支付
     */
    private fun launchBillingFlow(order: Order, skuType: PurchaseParams.SkuType) {
        // This step runs after the server order exists, so Google Play failures here end the flow
        // with an order already placed.
        Log.d(TAG, "Step 3: 启动GooglePlay购买商品.")
        // 设置当前订单为下单返回的订单, 之后的操作都以此订单为基础进行.
        currentOrder = order
        // The product id comes from the server's order, not from the request, and only one id is
        // queried.
        val skuList: List<String> = listOf(order.productId)
        val querySkuDetailsParams: SkuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(
                if (skuType == PurchaseParams.SkuType.INAPP) {
                    BillingClient.SkuType.INAPP
                } else {
                    BillingClient.SkuType.SUBS
                }
            )
            .build()
        runWhenConnected {
            billingClient.querySkuDetailsAsync(querySkuDetailsParams) { result, skuDetailsList ->
                Log.d(TAG, "onSkuDetailsResponse: " + result.responseCode + " , " + skuDetailsList)
                if (result.isSuccessful
                    && skuDetailsList != null
                    && skuDetailsList.isNotEmpty()
                ) {
                    // Stored for verifyPurchase, which picks the verification endpoint by its
                    // type, and for publishOrderResult, which reads its price.
                    val skuDetails = skuDetailsList[0] // 因为skuList里只放了一个商品 所以只取第一个就行
                    this.skuDetails = skuDetails
                    val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .apply {
                            // 通知 Google Play sdk 当前用户账号
                            AppCache.getUserProfileOrNull()?.let {
                                // Set only when a user profile is cached; otherwise the flow opens
                                // without an account id.
                                setObfuscatedAccountId(it.userId)
                            }
                        }
                        .build()
                    // If activityRef is null nothing opens and no result is posted.
                    activityRef?.let {
                        billingClient.launchBillingFlow(
                            it.get(), // 支付时跳转到google play需要activity实例.
                            billingFlowParams
                        )
                    }
                } else {
                    // 下单成功 正常来说没啥问题, 但这里出错, 应该也得提示用户, 但是得跳出支付流程
                    // OK with no details (an unknown product) is a failure too, not the success code 0.
                    val code = if (result.isSuccessful) BillingClient.BillingResponseCode.ITEM_UNAVAILABLE else result.responseCode
                    // Example: OK with an empty list and no debug message gives code
                    // ITEM_UNAVAILABLE and "Requested product is not available for purchase.".
                    postError(code, result.debugMessage.ifEmpty { describeBillingError(code) })
                    reportBillingResult(PurchaseSession.ACTION_GOOGLE_PURCHASE, result)
                }
            }
        }
    }

    /**
     * 根据错误码返回错误信息.
     */
    private fun describeBillingError(@BillingClient.BillingResponseCode errorCode: Int): String {
        // Turns a Play response code into text; any code not listed, OK included, returns
        // "unknown".
        return when (errorCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "The request has reached the maximum timeout before Google Play responds."
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Requested feature is not supported by Play Store on the current device."
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Play Store service is not connected now - potentially transient state."
            BillingClient.BillingResponseCode.USER_CANCELED -> "User pressed back or canceled a dialog."
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Network connection is down."
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Billing API version is not supported for the type requested."
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Requested product is not available for purchase."
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Invalid arguments provided to the API."
            BillingClient.BillingResponseCode.ERROR -> "Fatal error during the API action."
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Failure to purchase since item is already owned."
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned."
            else -> "unknown"
        }
    }

    /**
     * 验证购买信息.
     */
    private fun verifyPurchase(purchase: Purchase) {
        _verifyingState.value = true
        // currentOrder is set in launchBillingFlow; if it is absent, verification stops with no
        // result posted.
        val order = currentOrder ?: return
        val params = mapOf(
            "trade_sn" to order.orderId,
            "OriginalJson" to purchase.originalJson,
            "Signature" to purchase.signature, // 用于确认购买数据是否经过篡改
            "purchaseToken" to purchase.purchaseToken
        )
        Log.d(TAG, "Step 4: 验证购买.")
        // The type comes from the looked-up product; if skuDetails is null or has another type,
        // nothing is verified.
        when (skuDetails?.type) {
            BillingClient.SkuType.INAPP -> verifyInappPurchase(purchase, params)
            BillingClient.SkuType.SUBS -> verifySubsPurchase(purchase, params)
        }
    }

    /**
     * 验证并发送[BillingClient.SkuType.INAPP]购买商品凭证到游戏SDK
     */
    private fun verifyInappPurchase(
        purchase: Purchase,
        params: Map<String, String>
    ) = viewModelScope.launch {
        try {
            // Only a server-verified purchase is consumed, so a rejected one stays unconsumed and
            // is picked up by the next in-app queryUnconsumedPurchases.
            when (val verifyResult = ApiClient.apiService.verifyProductPurchase(params = params).toResult()) {
                is ApiResult.Success -> {
                    reportStep(PurchaseSession.ACTION_SERVER_VERIFY)
                    // 验证成功, 把商品消耗掉.
                    this@PaymentViewModel.consumeOneTimePurchase(purchase = purchase)
                }
                is ApiResult.Failure -> {
                    postError(verifyResult.code, verifyResult.error)
                    reportFailure(PurchaseSession.ACTION_SERVER_VERIFY, verifyResult)
                }
            }
        } catch (e: Exception) {
            // Exceptions map to NETWORK_FAILURE, while server rejections keep the server's own
            // code and text.
            postPurchaseResult(PurchaseResult.NETWORK_FAILURE)
            reportStepError(PurchaseSession.ACTION_SERVER_VERIFY, -1, "网络请求失败")
        }
    }

    /**
     * 验证并发送[BillingClient.SkuType.SUBS]购买商品凭证到游戏SDK
     */
    private fun verifySubsPurchase(
        purchase: Purchase,
        params: Map<String, String>
    ) = viewModelScope.launch {
        try {
            when (val verifyResult = ApiClient.apiService.verifySubsPurchase(params = params).toResult()) {
                is ApiResult.Success -> {
                    // true marks verification as the last step for subscriptions, since they have
                    // no consume or delivery step.
                    reportStep(PurchaseSession.ACTION_SERVER_VERIFY, true)
                    // 查询订阅商品验证成功后, 通知订阅订单结果
                    this@PaymentViewModel.publishOrderResult()
                }
                is ApiResult.Failure -> {
                    postError(verifyResult.code, verifyResult.error)
                    reportFailure(PurchaseSession.ACTION_SERVER_VERIFY, verifyResult)
                }
            }
        } catch (e: Exception) {
            postPurchaseResult(PurchaseResult.NETWORK_FAILURE)
            reportStepError(PurchaseSession.ACTION_SERVER_VERIFY, -1, "网络请求失败")
        }
    }

    /**
     * 验证成功后(这里先验证了), 先让商品消费(消费完商品这块的购买操作就完成了).
     */
    private fun consumeOneTimePurchase(purchase: Purchase) {
        Log.d(TAG, "Step 5: 消耗一次性购买.")
        // The server order id goes along as developer payload; it is null if currentOrder is
        // absent.
        val consumePurchase = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .setDeveloperPayload(currentOrder?.orderId)
            .build()
        runWhenConnected {
            // The token given back by the consume callback is the one sent for delivery.
            billingClient.consumeAsync(consumePurchase) { result, purchaseToken ->
                if (result.isSuccessful) {
                    reportStep(PurchaseSession.ACTION_CONSUME)
                    // 消耗成功 通知游戏SDK补单
                    notifyServerDelivery(purchaseToken)
                } else {
                    // 消耗失败处理
                    postError(result.responseCode, result.debugMessage)
                    // A failed consume after verification ends the flow with an error; delivery is
                    // not requested.
                    reportBillingResult(PurchaseSession.ACTION_CONSUME, result)
                }
            }
        }
    }

    /**
     * 消费成功后通知游戏服务端, 并发送购买订单成功结果(整体流程走完, 支付成功).
     */
    private fun notifyServerDelivery(purchaseToken: String) = viewModelScope.launch {
        Log.d(TAG, "Step 6: 通知服务端发货.")
        // currentOrder was non-null when verifyPurchase ran, and this path is only reached through
        // it.
        val currentOrder = currentOrder!!
        val orderInfo: Map<String, String> = mapOf(
            "good_id" to currentOrder.productId,
            "purchaseToken" to purchaseToken
        )
        try {
            when (val result = ApiClient.apiService.notifyPurchaseSucceed(params = orderInfo).toResult()) {
                is ApiResult.Success -> {
                    // 发送购买订单成功结果
                    publishOrderResult()
                    // The result is published before the final step is flushed to the tracker.
                    reportStep(PurchaseSession.ACTION_DELIVER, true)
                }
                is ApiResult.Failure -> {
                    postError(result.code, result.error)
                    reportFailure(PurchaseSession.ACTION_DELIVER, result)
                }
            }
        } catch (e: Exception) {
            postPurchaseResult(PurchaseResult.NETWORK_FAILURE)
            reportStepError(PurchaseSession.ACTION_DELIVER, -1, "网络请求失败")
        }
    }

    /**
     * 发送购买成功结果
     */
    private fun publishOrderResult() {
        // 上报price, currencyCode
        val state = skuDetails?.let {
            // Price in whole currency units, cut off by integer division: 4_990_000 micros gives
            // 4. If skuDetails is missing, the PurchaseResult.SUCCESS constant is used instead.
            PurchaseResult(
                0,
                "success",
                it.originalPriceAmountMicros.div(1000000).toInt(),
                it.priceCurrencyCode
            )
        } ?: PurchaseResult.SUCCESS
        _resultState.value = state
    }

    /**
     * 发送支付错误结果
     */
    private fun postError(code: Int, message: String) {
        postPurchaseResult(PurchaseResult(code, message))
    }

    /**
     * 发送支付结果
     */
    private fun postPurchaseResult(purchaseResult: PurchaseResult) {
        _resultState.value = purchaseResult
    }

    /**
     * 通过闭包的方式在执行操作的时候进行连接判断，如果未连接就进行连接.
     * @param onCall 闭包，连接成功后进行的操作.
     */
    private fun runWhenConnected(onCall: () -> Unit) {
        // The flag only turns true after a successful setup and false after a disconnect, so a
        // dropped service is reconnected on the next call.
        if (connected) onCall() else startBillingConnection(
            onError = connectionErrorHandler,
            onReady = onCall
        )
    }

    /**
     * 连接Google Play.
     */
    private fun startBillingConnection(
        onReady: () -> Unit, // 连接成功的回调
        onError: (Int, String?) -> Unit // 连接失败的回调
    ) {
        // onReady runs inside the setup callback, so each queued action runs only after Play
        // reports the result.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(
                    TAG,
                    "onBillingSetupFinished: " + billingResult.responseCode + ", " + billingResult.debugMessage
                )
                if (billingResult.isSuccessful) {
                    // Set before onReady so that calls made from inside onReady do not start a
                    // second connection.
                    connected = true
                    onReady()
                } else {
                    onError(billingResult.responseCode, billingResult.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ")
                // Pending work is not retried here; reconnection waits for the next
                // runWhenConnected.
                connected = false
            }
        })
    }

    /**
     * Records a successful step under the game's order id; end = true sends it through
     * recordActionAndFlush instead of recordAction.
     */
    private fun reportStep(actionId: Int, end: Boolean = false) {
        val orderId = currentOrderId()
        val action = PurchaseAction(actionId, ActionResult.success())
        if (end) {
            PurchaseTracker.recordActionAndFlush(orderId, action)
        } else {
            PurchaseTracker.recordAction(orderId, action)
        }
    }

    private fun reportBillingResult(actionId: Int, result: BillingResult) {
        // 上报时对调 SERVICE_DISCONNECTED(-1) 与 USER_CANCELED(1) 的错误码
        val code = when (result.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> BillingClient.BillingResponseCode.USER_CANCELED
            BillingClient.BillingResponseCode.USER_CANCELED -> BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
            else -> result.responseCode
        }
        // The message is chosen from the original code, before the swap above.
        val msg = if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            "用户取消支付"
        } else {
            result.debugMessage
        }
        reportStepError(actionId, code, msg)
    }

    private fun reportFailure(actionId: Int, result: ApiResult.Failure) {
        reportStepError(actionId, result.code, result.error)
    }

    /**
     * Every error path goes through here, so each failure is recorded and flushed at once.
     */
    private fun reportStepError(actionId: Int, code: Int, msg: String) {
        val orderId = currentOrderId()
        val action = PurchaseAction(actionId, ActionResult(code, msg))
        PurchaseTracker.recordActionAndFlush(orderId, action)
    }

    /**
     * Ends the Play connection only when it is ready, and drops the activity reference with the
     * ViewModel.
     */
    override fun onCleared() {
        if (billingClient.isReady) {
            // 结束[BillingClient]连接
            billingClient.endConnection()
        }
        activityRef?.clear()
        activityRef = null
    }

    /**
     * 开始购买商品
     * @param purchaseParams 开始购买商品的参数
     */
    fun startPurchase(activity: Activity, purchaseParams: PurchaseParams) {
        // Must run before any other step: all later steps read these fields, and the tracker key
        // comes from purchaseParams.
        activityRef = WeakReference(activity)
        this.purchaseParams = purchaseParams
        reportStep(PurchaseSession.ACTION_CP_PAY)
        // The tracker receives 1 for INAPP and 2 for SUBS.
        PurchaseTracker.setSkuType(
            currentOrderId(),
            if (purchaseParams.skuType == PurchaseParams.SkuType.INAPP) 1 else 2
        )
        when (purchaseParams.skuType) {
            PurchaseParams.SkuType.INAPP -> queryUnconsumedPurchases()
            PurchaseParams.SkuType.SUBS -> startSubsFlow()
        }
    }

    /**
     * Called by BillingClient for purchases made through this client's listener; each purchase in
     * the list is verified separately.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.isSuccessful && !purchases.isNullOrEmpty()) {
            reportStep(PurchaseSession.ACTION_GOOGLE_PURCHASE)
            purchases.forEach { this.verifyPurchase(it) }
        } else {
            // Unlike the product-lookup failure, the message here always comes from
            // describeBillingError, not from Play's debug text.
            postError(
                billingResult.responseCode,
                describeBillingError(billingResult.responseCode)
            )
            reportBillingResult(PurchaseSession.ACTION_GOOGLE_PURCHASE, billingResult)
        }
    }

    companion object {
        private const val TAG = "PaymentViewModel"
    }
}
