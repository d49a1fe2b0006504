/*
 * Callback for a finished consume, with its product, token and response code.
 */
package com.veldatro.plugins.iap;

public interface RGConsumeCompleteListener {
    void onConsumeComplete(String productId, String purchaseToken, int responseCode);
}
