package com.android.billingclient.api;

/** Test code alone puts paid purchases into the billing stand-in's store. */
public final class TestStore {
    public static void reset() {
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
    }

    public static void own(Purchase purchase) {
        BillingClient.owned.add(purchase);
    }
}
