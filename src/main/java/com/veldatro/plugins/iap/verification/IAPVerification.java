/*
 * Sets the verification results on each purchase in place, then hands that same list to the
 * listener once. The licence key is read once per call. For each purchase, the signature check and
 * the parsed signed JSON are stored on the purchase. A purchase counts as valid only when both
 * succeed and the state means purchased.
 */
package com.veldatro.plugins.iap.verification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.veldatro.plugins.iap.IAPUtil;
import com.veldatro.plugins.iap.RGIAPSecurity;
import com.veldatro.plugins.iap.RGPurchaseDetails;

import java.util.List;

/**
 * Checks each purchase's signature against the app's licence key, the base64 public key given by
 * the manifest meta-data rg_iap_license_key. Without a key no purchase is valid.
 */
public class IAPVerification {
    private static final String KEY_LICENSE = "rg_iap_license_key";

    public static void validatePurchase(Context context, List<RGPurchaseDetails> purchases, RGPurchaseVerificationListener listener) {
        String licenseKey = getLicenseKey(context);
        Gson gson = new Gson();
        for (RGPurchaseDetails purchase : purchases) {
            // Short-circuits: a missing key, JSON or signature gives false without calling
            // RGIAPSecurity.
            boolean isSignatureValid = licenseKey != null && purchase.getOriginalJson() != null && purchase.getSignature() != null
                    && RGIAPSecurity.verifyPurchase(licenseKey, purchase.getOriginalJson(), purchase.getSignature());
            purchase.setIsSignatureValid(isSignatureValid);
            // The JSON is parsed even when the signature fails, so the info can be set on a
            // purchase that is not valid.
            ProductPurchaseInfo info = purchase.getOriginalJson() != null ? gson.fromJson(purchase.getOriginalJson(), ProductPurchaseInfo.class) : null;
            purchase.setPurchaseInfo(info);
            // All three checks must pass. For example, a good signature on JSON with purchaseState
            // 1 does not make a valid purchase.
            purchase.setValidPurchase(isSignatureValid && info != null && info.purchaseState == ProductPurchaseInfo.PURCHASED);
            IAPUtil.printLog("validatePurchase()->>" + purchase.getProductId() + ", SignatureValid: " + isSignatureValid);
        }
        // Runs on the caller's thread once the loop ends, even for an empty list.
        listener.onVerificationComplete(purchases);
    }

    private static String getLicenseKey(Context context) {
        try {
            // Without GET_META_DATA the metaData bundle is not filled.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString(KEY_LICENSE) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives a null key, so every purchase fails its signature check.
            return null;
        }
    }
}
