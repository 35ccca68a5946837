/*
 * Converts PurchaseParams to a JSON string and back, using the same seven keys in both directions.
 * Both methods catch JSONException, print its stack trace and return null, so callers must handle
 * a null result.
 */
package com.valmelor.globalsdk.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmelor.globalsdk.PurchaseParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数序列化与反序列化工具
 */
@Keep
public class PurchaseParamsSerializer {

    /**
     * @param purchaseParams {@link PurchaseParams}
     * @return JSON string
     */
    @Nullable
    public static String toJson(@NonNull PurchaseParams purchaseParams) {
        try {
            JSONObject object = new JSONObject();
            // A null value makes put drop its key; for productId, productName, orderId and
            // serverName that makes fromJson return null, so a round trip needs them set.
            object.put("type", purchaseParams.getType().getName());
            object.put("productId", purchaseParams.getProductId());
            object.put("productName", purchaseParams.getProductName());
            object.put("orderId", purchaseParams.getOrderId());
            object.put("serverName", purchaseParams.getServerName());
            object.put("payCallbackUrl", purchaseParams.getPayCallbackUrl());
            object.put("payload", purchaseParams.getPayload());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param json JSON string
     * @return {@link PurchaseParams}
     */
    @Nullable
    public static PurchaseParams fromJson(@NonNull String json) {
        try {
            JSONObject object = new JSONObject(json);

            // Required keys use getString, which throws when a key is absent, so any one absent
            // makes this method return null.
            String typeName = object.getString("type");
            String productId = object.getString("productId");
            String productName = object.getString("productName");
            String orderId = object.getString("orderId");
            String serverName = object.getString("serverName");
            // The two optional keys use optString, which gives an empty string when absent, so a
            // null payCallbackUrl or payload comes back as an empty string.
            String payCallbackUrl = object.optString("payCallbackUrl");
            String payload = object.optString("payload");

            // Type.nameOf turns "inapp" into INAPP and any other name, such as "subs" or "INAPP",
            // into SUBS.
            return new PurchaseParams.Build(productId)
                    .setType(PurchaseParams.Type.nameOf(typeName))
                    .setProductName(productName)
                    .setOrderId(orderId)
                    .setServerName(serverName)
                    .setPayCallbackUrl(payCallbackUrl)
                    .setPayload(payload)
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
