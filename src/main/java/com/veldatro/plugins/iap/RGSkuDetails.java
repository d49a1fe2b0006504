/*
 * Copies one SKU's store listing into a flat object and renders it as JSON through Gson. toString
 * returns the same JSON as toJsonString.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;

/**
 * This will return the product detail for the available in-app purchases or subscriptions.
 * <p>
 * Use toJsonString() to get the JSON string
 */

public class RGSkuDetails {

    private String productId;
    private String title;
    private String description;
    private String type;
    private String price;
    private String priceCurrencyCode;
    private long priceAmountMicros;
    private String subscriptionPeriod;
    private String freeTrialPeriod;
    private String introductoryPrice;
    private String introductoryPricePeriod;
    private String introductoryPriceCycles;
    private String introductoryPriceAmountMicros;
    private String priceWithLocalCurrencySymbol;

    public RGSkuDetails(SkuDetails skuDetails){

        productId = skuDetails.getSku();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        type = skuDetails.getType();
        // Divides the micros amount by one million as a plain decimal with trailing zeros
        // stripped: 1990000 gives 1.99 and 5000000 gives 5. toPlainString keeps 10000000 as 10
        // rather than 1E+1. The store's formatted price is kept in priceWithLocalCurrencySymbol.
        price = java.math.BigDecimal.valueOf(skuDetails.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        priceAmountMicros = skuDetails.getPriceAmountMicros();
        subscriptionPeriod = skuDetails.getSubscriptionPeriod();
        freeTrialPeriod = skuDetails.getFreeTrialPeriod();
        introductoryPrice = skuDetails.getIntroductoryPrice();
        introductoryPricePeriod = skuDetails.getIntroductoryPricePeriod();
        introductoryPriceCycles = skuDetails.getIntroductoryPriceCycles();
        // Stored as the String the getter returns, unlike priceAmountMicros, which is a long.
        introductoryPriceAmountMicros = skuDetails.getIntroductoryPriceAmountMicros();
        priceWithLocalCurrencySymbol = skuDetails.getPrice();
    }

    /**
     * JSON keys are these field names, and null fields are left out by Gson's default settings.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
