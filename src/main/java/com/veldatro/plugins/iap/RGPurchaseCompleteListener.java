/*
 * Callback for a finished purchase flow, with its purchases and response code.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface RGPurchaseCompleteListener {
    void onPurchaseComplete(List<Purchase> purchases, int responseCode);
}
