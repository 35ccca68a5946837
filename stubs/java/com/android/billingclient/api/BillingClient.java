// Stand-in for Google Play Billing Library: connects at once, answers from billing-catalog.json and holds purchases per process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Unconsumed purchases by token, shared by every client of the process.
    private static final Map<String, Purchase> HELD = new LinkedHashMap<>();
    private static volatile boolean payAnswer;
    private static JSONArray catalog;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: true makes later billing flows pay (OK + one PURCHASED purchase), false answers USER_CANCELED. */
    public static void setPurchaseAnswer(boolean pay) {
        payAnswer = pay;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The result is OK even before startConnection; the library answers SERVICE_DISCONNECTED when
     * the client is not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (HELD) {
            for (Purchase purchase : HELD.values()) {
                if (purchase.skuType.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                try {
                    JSONArray products = catalog();
                    for (int i = 0; i < products.length(); i++) {
                        SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                        if (details.getType().equals(params.skuType) && params.skus.contains(details.getSku())) {
                            found.add(details);
                        }
                    }
                } catch (JSONException | IOException e) {
                    detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
                    return;
                }
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * The activity is ignored and no UI is shown. The result is always OK, even when the client is
     * not ready, where the library returns SERVICE_DISCONNECTED. Whether the flow pays is fixed by
     * payAnswer at call time.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean pay = payAnswer;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!pay) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                    return;
                }
                Purchase purchase = newPurchase(params);
                synchronized (HELD) {
                    HELD.put(purchase.getPurchaseToken(), purchase);
                }
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Purchase removed;
                synchronized (HELD) {
                    removed = HELD.remove(params.purchaseToken);
                }
                if (removed == null) {
                    consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), params.purchaseToken);
                } else {
                    consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                }
            }
        });
    }

    private static Purchase newPurchase(BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", params.skuDetails.getSku());
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP), params.skuDetails.getType());
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONArray catalog() throws IOException, JSONException {
        if (catalog == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalog.json")) {
                if (in == null) {
                    throw new IOException("billing-catalog.json not on the class path");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                catalog = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return catalog;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build() below accepts a missing listener. In the library, build()
         * throws IllegalArgumentException without a listener or without pending purchases enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
