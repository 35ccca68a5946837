/*
 * Converts `PurchaseParams` to a Bundle and back so the parameters can travel as an Intent extra.
 * The two functions must use the same keys.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import android.os.Bundle
import androidx.core.os.bundleOf
import com.valmelor.global.gamesdk.PurchaseParams

private const val SKU_TYPE_KEY = "com.valmelor.global.gamesdk.p.SKU_TYPE"
private const val PRODUCT_ID_KEY = "com.valmelor.global.gamesdk.p.PRODUCT_ID"
private const val PRODUCT_NAME_KEY = "com.valmelor.global.gamesdk.p.PRODUCT_NAME"
private const val ORDER_ID_KEY = "com.valmelor.global.gamesdk.p.ORDER_ID"
private const val SERVER_NAME_KEY = "com.valmelor.global.gamesdk.p.SERVER_NAME"
private const val PAY_CALLBACK_URL_KEY = "com.valmelor.global.gamesdk.p.PAY_CALLBACK_URL"
private const val PAYLOAD_KEY = "com.valmelor.global.gamesdk.p.PAYLOAD"

/**
 * The SKU type is stored by its name and turned back into a value with `SkuType.nameOf` on read.
 */
internal fun PurchaseParams.toBundle(): Bundle {
    return bundleOf(
        SKU_TYPE_KEY to skuType.getName(),
        PRODUCT_ID_KEY to productId,
        PRODUCT_NAME_KEY to productName,
        ORDER_ID_KEY to orderId,
        SERVER_NAME_KEY to serverName,
        PAY_CALLBACK_URL_KEY to payCallbackUrl,
        PAYLOAD_KEY to payload
    )
}

internal fun Bundle.toPurchaseParams(): PurchaseParams {
    // Product id is read without a default, while the other optional fields fall back to null when
    // absent.
    return PurchaseParams.Build(getString(PRODUCT_ID_KEY))
        .setSkuType(PurchaseParams.SkuType.nameOf(getString(SKU_TYPE_KEY)))
        .setProductName(getString(PRODUCT_NAME_KEY, null))
        .setOrderId(getString(ORDER_ID_KEY, null))
        .setServerName(getString(SERVER_NAME_KEY, null))
        .setPayCallbackUrl(getString(PAY_CALLBACK_URL_KEY, null))
        .setPayload(getString(PAYLOAD_KEY, null))
        .build()
}
