/*
 * Callback that receives the list of purchase details once verification completes.
 */
package com.veldatro.plugins.iap.verification;

import com.veldatro.plugins.iap.RGPurchaseDetails;

import java.util.List;

public interface RGPurchaseVerificationListener {
    void onVerificationComplete(List<RGPurchaseDetails> purchases);
}
