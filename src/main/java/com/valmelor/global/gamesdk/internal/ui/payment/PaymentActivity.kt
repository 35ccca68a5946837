/*
 * Runs one purchase from start to finish and reports how it ended to `GameSdk`. `start` packs
 * `PurchaseParams` into a Bundle extra. `onCreate` unpacks it, binds the views, subscribes to the
 * view model's LiveData, and only then calls `startPurchase`. The view model's states drive the
 * screen: the loading view is hidden once the order succeeds and shown again with a hint during
 * verification. A failed replenishment or order, or a final result, finishes the activity.
 * Successes are tracked as revenue and failures are reported with a message.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdk
import com.valmelor.global.gamesdk.proguard.ui.toast

class PaymentActivity : FragmentActivity() {
    private val viewModel: PaymentViewModel by viewModels()

    /**
     * Bound only on the valid-params path of `onCreate`, before `observeViewModel` registers the
     * observers that read them.
     */
    private lateinit var mPurchaseLoading: View
    private lateinit var mHintText: TextView

    private fun observeViewModel() {
        with (viewModel) {
            replenishmentState.observe(this@PaymentActivity) { isReplenished ->
                if (!isReplenished) {
                    toast(R.string.payment_replenishment_failed)
                    finishWithMessage("补单失败")
                }
            }

            orderState.observe(this@PaymentActivity) { isOrderSuccessful ->
                if (isOrderSuccessful) {
                    mPurchaseLoading.visibility = View.GONE
                } else {
                    toast(R.string.payment_ordering_filed)
                    finishWithMessage("下单失败，检查商品ID是否正确")
                }
            }


            verifyingState.observe(this@PaymentActivity) {
                mHintText.setText(R.string.payment_verify)
                mPurchaseLoading.visibility = View.VISIBLE
            }

            resultState.observe(this@PaymentActivity) { result ->
                when {
                    result.isSuccess -> finishWithResult(result)
                    else -> finishWithMessage(result.message)
                }
            }
        }
    }

    private fun finishWithMessage(message: String) {
        // Every failure path, including missing params, goes through here, so `GameSdk` learns of
        // each failed purchase.
        GameSdk.instance.reportPurchaseFailure(message)
        finish()
    }

    /**
     * Success only records revenue from the result's amount and currency before closing; no
     * failure report is sent.
     */
    private fun finishWithResult(purchaseResult: PurchaseResult) {
        GameSdk.instance
            .trackRevenue(purchaseResult.amount, purchaseResult.currencyCode)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val launchIntent = this.intent
        // Without the extra, the activity never sets a layout or registers observers, so the
        // unbound lateinit views are never read.
        if (launchIntent != null && launchIntent.hasExtra(EXTRA_PURCHASE_PARAMS)) {
            val purchaseParams =
                launchIntent.getBundleExtra(EXTRA_PURCHASE_PARAMS)!!.toPurchaseParams()

            Log.d(logTag, purchaseParams.toString())

            setContentView(R.layout.activity_payment)

            mPurchaseLoading = findViewById(R.id.purchase_loading)
            mHintText = findViewById(R.id.purchase_hint)

            observeViewModel()
            viewModel.startPurchase(this, purchaseParams)
            return
        }

        Log.e(logTag, "Intent extra `$EXTRA_PURCHASE_PARAMS` is missed.")

        finishWithMessage("支付参数缺失")
    }

    companion object {
        private const val logTag = "PaymentActivity"
        private const val EXTRA_PURCHASE_PARAMS = "com.valmelor.global.gamesdk.PURCHASE_PARAMS"

        /**
         * `FLAG_ACTIVITY_NEW_TASK` lets this be called with a non-activity context, such as an
         * application context.
         */
        fun start(context: Context, purchaseParams: PurchaseParams) {
            Intent(context, PaymentActivity::class.java)
                .putExtra(EXTRA_PURCHASE_PARAMS, purchaseParams.toBundle())
                .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                .let(context::startActivity)
        }
    }

}
