/*
 * Callback with the product details a query returned and its response code.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface RGSKUQueryCompleteListener {
    void onSkuQueryComplete(List<SkuDetails> skuDetails, int responseCode);
}
