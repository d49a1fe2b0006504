// Stand-in for Google Play billing 1.x's PurchaseHistoryResponseListener, which can't be had here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
