/*
 * Carries the parameters of one in-app purchase as an immutable value built through the nested
 * Build builder. The builder starts with a product ID and the INAPP type and collects optional
 * fields through chained setters. build() then copies every field into a new instance through the
 * private constructor. Later setter calls on the same builder do not change instances already
 * built, and one builder can produce several. PurchaseParamsSerializer turns an instance into JSON
 * and back, and XKGlobalSDK.launchPurchase passes it on after a null check.
 */
package com.valmelor.globalsdk;

import androidx.annotation.Keep;

/**
 * 商品支付参数
 */
@Keep
public final class PurchaseParams {

    private final Type type;
    private final String productId;
    private final String productName;
    private final String orderId;
    private final String serverName;
    private final String payCallbackUrl;
    private final String payload;

    /**
     * Build here resolves to the nested builder, which shadows the package's top-level Build
     * version class; copying field by field is what freezes the values at build time.
     */
    private PurchaseParams(Build builder) {
        this.type = builder.type;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.orderId = builder.orderId;
        this.serverName = builder.serverName;
        this.payCallbackUrl = builder.payCallbackUrl;
        this.payload = builder.payload;
    }

    /**
     * @return 商品类型。
     */
    public Type getType() {
        return type;
    }

    /**
     * @return 商品ID。
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @return 商品名称。
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @return 订单号。
     */
    public String getOrderId() {
        return orderId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * @return 自定义回调地址。
     */
    public String getPayCallbackUrl() {
        return payCallbackUrl;
    }

    /**
     * @return 自定义载荷。
     */
    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // type is dereferenced here, so it must not be null; the builder starts it at INAPP, and
        // only an explicit setType(null) would clear it.
        return "PurchaseParams{" +
                "type=" + type.getName() +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", orderId='" + orderId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", payCallbackUrl='" + payCallbackUrl + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }

    /**
     * 商品类型：一次性商品或订阅商品
     */
    @Keep
    public enum Type {

        INAPP("inapp"),
        SUBS("subs");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        /**
         * @param name 名称
         * @return 根据名称获取{@link Type}
         */
        public static Type nameOf(String name) {
            // Any name other than exactly "inapp" maps to SUBS: "subs" gives SUBS, but so do
            // "INAPP" and "foo", and a null name throws NullPointerException.
            return name.equals("inapp") ? INAPP : SUBS;
        }

        /**
         * @return 类型名
         */
        public String getName() {
            return name;
        }
    }

    @Keep
    public static class Build {
        private Type type;
        private final String productId;
        /**
         * All of these are optional; any field never set stays null in the built instance.
         */
        private String productName, orderId, serverName, payCallbackUrl, payload;

        /**
         * @param productId 商品ID
         */
        public Build(String productId) {
            this.productId = productId;
            this.type = Type.INAPP; // default to INAPP
        }

        /**
         * @param productName 商品名称。
         * @return this {@link Build}
         */
        public Build setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * @param orderId 订单号。
         * @return this {@link Build}
         */
        public Build setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * @param serverName serverName
         * @return this {@link Build}
         */
        public Build setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        /**
         * @param payCallbackUrl payCallbackUrl
         * @return this {@link Build}
         */
        public Build setPayCallbackUrl(String payCallbackUrl) {
            this.payCallbackUrl = payCallbackUrl;
            return this;
        }

        /**
         * @param payload 自定义载荷。
         * @return this {@link Build}
         */
        public Build setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * @param type 商品类型
         * @return this {@link Build}
         */
        public Build setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * @return 创建 {@link PurchaseParams}
         */
        public PurchaseParams build() {
            // Each call makes a new, independent instance from the builder's current values.
            return new PurchaseParams(this);
        }
    }
}
