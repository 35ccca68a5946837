/*
 * Immutable order parameters for a purchase, built through the nested Build class and handed to
 * GameSdk.launchPurchase. Only the product id is required, via the builder constructor. The SKU
 * type defaults to INAPP, and every other field stays null unless its setter is called. build()
 * copies the builder's current values into a new instance, so a builder can be reused or changed
 * afterwards without affecting orders already built. SkuType carries the lowercase type string and
 * parses it back with nameOf.
 */
package com.valmelor.global.gamesdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * 订单参数
 */
@Keep
public final class PurchaseParams {

    // ==================== Build Params ====================
    private final SkuType skuType;
    private final String productId;
    private final String productName;
    private final String orderId;
    private final String serverName;
    // 支付回调地址
    private final String payCallbackUrl;
    private final String payload;

    /**
     * Copies each field once, so a built object keeps its values even if the builder is later
     * modified.
     */
    private PurchaseParams(Build build) {
        this.skuType = build.skuType;
        this.productId = build.productId;
        this.productName = build.productName;
        this.orderId = build.orderId;
        this.serverName = build.serverName;
        this.payCallbackUrl = build.payCallbackUrl;
        this.payload = build.payload;
    }

    @Keep
    public static final class Build {
        private SkuType skuType;
        private final String productId;
        private String productName;
        private String orderId;
        private String serverName;
        private String payCallbackUrl;
        private String payload;

        /**
         * The product id is final and set only here, so it cannot be changed after the builder is
         * created, and null is stored as given.
         */
        public Build(String productId) {
            this.productId = productId;
            // 默认内付
            skuType = SkuType.INAPP;
        }

        public Build setSkuType(@NonNull SkuType skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * 设置商品名称
         */
        public Build setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * 设置游戏内部订单编号
         */
        public Build setOrderId(@NonNull String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * 设置充值时所在服务器名
         */
        public Build setServerName(@NonNull String serverName) {
            this.serverName = serverName;
            return this;
        }

        /**
         * 设置支付回调地址
         */
        public Build setPayCallbackUrl(@NonNull String payCallbackUrl) {
            this.payCallbackUrl = payCallbackUrl;
            return this;
        }

        /**
         * 设置Google Payload
         */
        public Build setPayload(@NonNull String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Each call returns a fresh instance, so calling build, changing a setter and building
         * again yields two independent orders.
         */
        public PurchaseParams build() {
            return new PurchaseParams(this);
        }
    }
    // ==================== Build Params ====================

    @Keep
    public enum SkuType {
        /**
         * The constructor strings are the lowercase tokens returned by getName and recognised by
         * nameOf.
         */
        INAPP("inapp"), SUBS("subs");

        private final String name;

        SkuType(String name) {
            this.name = name;
        }

        /**
         * Lenient parse that never fails: null gives INAPP, an exact "subs" gives SUBS, and
         * anything else gives INAPP, including "inapp", "SUBS" (the match is case-sensitive) or an
         * empty string.
         */
        public static SkuType nameOf(String name) {
            if (name == null) {
                return INAPP;
            }
            if (name.equals("subs")) {
                return SUBS;
            } else {
                return INAPP;
            }
        }

        public String getName() {
            return name;
        }
    }

    public SkuType getSkuType() {
        return skuType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPayCallbackUrl() {
        return payCallbackUrl;
    }

    public String getPayload() {
        return payload;
    }

    @NotNull
    @Override
    public String toString() {
        // Prints every field, with unset values shown as null, which makes it easy to see which
        // setters a caller skipped.
        return "PurchaseParams{" +
                "skuType=" + skuType +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", orderId='" + orderId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", payCallbackUrl='" + payCallbackUrl + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }
}
