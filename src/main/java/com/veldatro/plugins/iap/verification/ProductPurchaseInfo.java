package com.veldatro.plugins.iap.verification;

/**
 * What a purchase's signed JSON says; the field names are its keys.
 */
public class ProductPurchaseInfo {
    /** The purchase state that means purchased. */
    static final int PURCHASED = 0;

    String orderId;
    String packageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String purchaseToken;
    boolean autoRenewing;
}
