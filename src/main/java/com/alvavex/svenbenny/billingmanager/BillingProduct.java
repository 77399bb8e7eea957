/*
 * A mutable record of one store product: its SKU, its type code, and the price text, micros and
 * currency that a billing handler fills in. String type names from a store are mapped to these
 * type codes.
 */
package com.alvavex.svenbenny.billingmanager;

import android.text.TextUtils;

public class BillingProduct {
    private String mPrice;
    /**
     * Micros are kept as a string, as the store hands them over, not as a number.
     */
    private String mPriceAmountMicros;
    private String mPriceCurrencyCode;
    private String mSku;
    private String mSubscriptionPeriod;
    private int mType;
    public static final int BILLING_TYPE_UNKNOWN = -1;
    public static final int BILLING_TYPE_ENTITLEMENT = 0;
    public static final int BILLING_TYPE_SUBSCRIPTION = 1;
    public static final int BILLING_TYPE_CONSUMABLE = 2;

    /**
     * With no SKU the type is UNKNOWN (-1). The one-argument constructor below defaults to
     * ENTITLEMENT (0).
     */
    public BillingProduct() {
        mSku = null;
        mPrice = null;
        mType = -1;
    }

    public BillingProduct(String sku) {
        mSku = sku;
        mPrice = null;
        mType = 0;
    }

    public BillingProduct(String sku, int type) {
        mSku = sku;
        mPrice = null;
        mType = type;
    }

    public BillingProduct(String sku, int type, String price) {
        mSku = sku;
        mPrice = price;
        mType = type;
    }

    /**
     * Matching ignores case, so "INAPP" gives ENTITLEMENT and "Subs" gives SUBSCRIPTION. Null,
     * empty or any other text gives UNKNOWN, and CONSUMABLE is never returned.
     */
    public static int getBillingTypeFromString(String type) {
        if (TextUtils.isEmpty(type)) {
            return BillingProduct.BILLING_TYPE_UNKNOWN;
        }

        if (type.equalsIgnoreCase("inapp")) {
            return BillingProduct.BILLING_TYPE_ENTITLEMENT;
        }

        if (type.equalsIgnoreCase("subs")) {
            return BillingProduct.BILLING_TYPE_SUBSCRIPTION;
        }

        return BillingProduct.BILLING_TYPE_UNKNOWN;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public int getType() {
        return mType;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setPriceAmountMicros(String price) {
        mPriceAmountMicros = price;
    }

    public void setPriceCurrencyCode(String currencyCode) {
        mPriceCurrencyCode = currencyCode;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        mSubscriptionPeriod = subscriptionPeriod;
    }

    public void setType(String type) {
        setType(BillingProduct.getBillingTypeFromString(type));
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Only SKU, price and type code are printed. Micros, currency and subscription period are
        // left out.
        return "BillingProduct" + ": " + "sku: " + mSku + " price: " + mPrice + " type: " + mType;
    }
}
