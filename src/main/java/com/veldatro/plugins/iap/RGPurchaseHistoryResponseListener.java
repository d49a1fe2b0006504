/*
 * Callback with the purchases a history query returned and its response code.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface RGPurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(List<Purchase> purchases, int responseCode);
}
