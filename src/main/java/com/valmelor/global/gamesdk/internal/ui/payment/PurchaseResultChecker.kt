/*
 * Turns a `BillingResult` response code into a yes-or-no success flag.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

internal val BillingResult.isSuccessful: Boolean
    get() = this.responseCode == BillingClient.BillingResponseCode.OK
