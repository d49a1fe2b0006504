// Stand-in for Google Play billing 1.x's ConsumeResponseListener, which can't be had here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
