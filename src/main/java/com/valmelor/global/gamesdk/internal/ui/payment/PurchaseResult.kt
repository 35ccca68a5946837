/*
 * Holds a purchase outcome as a code and message, plus an optional amount and currency; code 0
 * means success.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

data class PurchaseResult(
    val code: Int,
    val message: String,
    val amount: Int = 0,
    val currencyCode: String? = null,
) {
    val isSuccess: Boolean get() = code == 0

    companion object {
        val SUCCESS = PurchaseResult(code = 0, message = "success")
        val NETWORK_FAILURE = PurchaseResult(code = -1, message = "网络请求失败")
    }
}
