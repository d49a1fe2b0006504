/*
 * Holds one purchase's fields together with the results of checking it, and renders them as JSON
 * through Gson. An instance is built either from a bare product id or by copying from a billing
 * Purchase. The validity flags and the purchase info are filled in later through setters, and
 * toString returns the same JSON as toJsonString.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.veldatro.plugins.iap.verification.ProductPurchaseInfo;

/**
 * Returns all the purchase information. This includes all the information received in JSON object.
 * <p>
 * Use toJsonString() to get the JSON string
 */

public class RGPurchaseDetails {

    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Package-private, so classes in this package read and write it directly.
     */
    String purchaseToken;
    private String signature;
    private String originalJson;
    private long purchaseTime;
    private boolean isAutoRenewing;

    /**
     * Package-private with no accessor in this class, so only code in the same package reads or
     * sets it.
     */
    boolean isPurchased;
    private boolean isValidPurchase;
    private boolean isSignatureValid;
    private ProductPurchaseInfo purchaseInfo;

    /**
     * Builds an entry with no purchase object: the strings and purchaseInfo stay null,
     * purchaseTime is 0 and every flag is false.
     */
    public RGPurchaseDetails(String productId) {
        this.productId = productId;
    }

    /**
     * Copies each store field but leaves the two validity flags false and purchaseInfo null until
     * the setters run.
     */
    public RGPurchaseDetails(Purchase purchase) {
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        productId = purchase.getSku();
        purchaseToken = purchase.getPurchaseToken();
        signature = purchase.getSignature();
        originalJson = purchase.getOriginalJson();
        purchaseTime = purchase.getPurchaseTime();
        isAutoRenewing = purchase.isAutoRenewing();
    }

    /**
     * Gson serializes every non-transient field under its Java name, private ones and the nested
     * purchaseInfo included. By default it drops null fields, so an id-only instance yields
     * productId plus the zero and false primitives.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public boolean isValidPurchase() {
        return isValidPurchase;
    }

    public boolean isSignatureValid() {
        return isSignatureValid;
    }

    public void setIsSignatureValid(boolean isSignatureValid) {
        this.isSignatureValid = isSignatureValid;
    }

    public void setValidPurchase(boolean validPurchase) {
        isValidPurchase = validPurchase;
    }

    public void setPurchaseInfo(ProductPurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public ProductPurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
