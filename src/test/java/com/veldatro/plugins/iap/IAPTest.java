/*
 * Exercises the in-app purchase plugin against the billing library's test double, where
 * BillingClient.addProduct registers products the store can describe and TestStore holds owned
 * purchases. setUp clears the static state of RGIAPManager and IAPManagerForUnity, so each test
 * starts with billing not set up and no products queried. Most calls go through
 * IAPManagerForUnity, and results are read back as the JSON strings recorded for the
 * RGBillingClient Unity object. Verification uses a freshly generated RSA key pair whose public
 * half is put into the app's metadata as the license key.
 */
package com.veldatro.plugins.iap;

import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.TestStore;
import com.veldatro.plugins.TestSupport;
import com.veldatro.plugins.iap.verification.IAPVerification;
import com.veldatro.plugins.utilities.RGPluginsLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * price_amount_micros is the price times 1,000,000, so 1.99 gives 1990000, which the field
     * test below reads back.
     */
    private static final String GEMS = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"Gems\",\"description\":\"A bag of gems\"}";
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}";
    /**
     * purchaseState 0 is what counts as purchased, and "tok" is the token that the ownership and
     * consume tests match on.
     */
    private static final String GEMS_PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.brirorio.ben10alienrace\",\"productId\":\"gems\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        TestSupport.clearUnity();
        // Clears the store double's products and owned purchases, which are static and would
        // otherwise carry into the next test.
        TestStore.reset();
        // A new process: billing not set up, nothing queried yet.
        ReflectionHelpers.setStaticField(RGIAPManager.class, "billingClient", null);
        // An empty map means no product is known until queryProducts fills it.
        ReflectionHelpers.setStaticField(IAPManagerForUnity.class, "skuDetailsMap", new HashMap<String, RGSkuDetails>());
        // Debug logging must be on for the purchase test to find its "Billing Client is Null" log
        // line.
        RGPluginsLog.isDebug = true;
    }

    /**
     * Several answers can pile up in one test; only the newest is parsed, and at least one must
     * have been recorded or the index lookup throws.
     */
    private static JSONObject lastAnswer(String method) throws Exception {
        List<String> answers = unity("RGBillingClient", method);
        return new JSONObject(answers.get(answers.size() - 1));
    }

    private void queryProducts() {
        // Asks for three products; "coins" is never added to the store, so at most two come back.
        IAPManagerForUnity.querySkuDetails(activity, "{\"gems\":\"inapp\",\"vip\":\"subs\",\"coins\":\"inapp\"}");
    }

    @Test
    public void skuDetailsComeFromTheStore() throws Exception {
        queryProducts();
        // An empty store still answers, with an empty list rather than an error.
        assertEquals("[]", lastAnswer("OnQuerySKUDetailsNativeCompleteListener").getString("skuDetails"));

        BillingClient.addProduct(new SkuDetails(GEMS));
        BillingClient.addProduct(new SkuDetails(VIP));
        queryProducts();
        JSONObject answer = lastAnswer("OnQuerySKUDetailsNativeCompleteListener");
        assertEquals("0", answer.getString("responseCode"));
        JSONArray products = new JSONArray(answer.getString("skuDetails"));
        // Two of the three requested products exist, so the unknown one is dropped silently.
        assertEquals(2, products.length());
        String all = products.toString();
        assertTrue(all.contains("\"productId\":\"gems\"") && all.contains("\"productId\":\"vip\""));
    }

    @Test
    public void purchaseEndsCancelledInTheUnpaidStore() throws Exception {
        IAPManagerForUnity.purchaseItem(activity, "gems", "INAPP");
        // Billing is only set up by a query, so a purchase before one answers Unity with nothing
        // and only logs.
        assertTrue(unity("RGBillingClient", "OnPurchaseCompleteNativeListener").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("RG_IAP: ").stream().anyMatch(l -> l.msg.contains("Billing Client is Null")));

        BillingClient.addProduct(new SkuDetails(GEMS));
        queryProducts();
        IAPManagerForUnity.purchaseItem(activity, "gems", "INAPP");
        JSONObject answer = lastAnswer("OnPurchaseCompleteNativeListener");
        // The store double never completes a payment, so the purchase ends as cancelled but still
        // lists the product, marked not purchased.
        assertEquals("USER_CANCELED", answer.getString("responseCode"));
        JSONObject details = new JSONArray(answer.getString("purchaseList")).getJSONObject(0);
        assertEquals("gems", details.getString("productId"));
        assertFalse(details.getBoolean("isPurchased"));
    }

    @Test
    public void ownedItemsAreWhatTheStoreHolds() throws Exception {
        queryProducts();
        IAPManagerForUnity.isItemAlreadyPurchased("gems", "INAPP");
        JSONObject answer = lastAnswer("OnQueryAlreadyPurchasedItemNativeListener");
        // An item that isn't owned is answered without any token field.
        assertFalse(answer.has("purchaseToken"));
        assertEquals("[]", IAPManagerForUnity.getAlreadyPurchasedItems(activity, "INAPP"));

        TestStore.own(new Purchase(GEMS_PURCHASE, "sig"));
        IAPManagerForUnity.isItemAlreadyPurchased("gems", "INAPP");
        assertEquals("tok", lastAnswer("OnQueryAlreadyPurchasedItemNativeListener").getString("purchaseToken"));
        JSONArray owned = new JSONArray(IAPManagerForUnity.getAlreadyPurchasedItems(activity, "INAPP"));
        assertEquals("gems", owned.getJSONObject(0).getString("productId"));
        // Ownership is kept per type: the in-app purchase does not show up for subscriptions.
        assertEquals("[]", IAPManagerForUnity.getAlreadyPurchasedItems(activity, "SUBS"));
    }

    @Test
    public void consumeRemovesOnlyOwnedTokens() throws Exception {
        queryProducts();
        TestStore.own(new Purchase(GEMS_PURCHASE, "sig"));
        // A token that no owned purchase carries is refused, with the result sent as the string
        // "false".
        IAPManagerForUnity.consumeProduct(activity, "gems", "other");
        JSONObject answer = lastAnswer("OnConsumeCompleteNativeListener");
        assertEquals("false", answer.getString("isConsumed"));
        assertEquals("ITEM_NOT_OWNED", answer.getString("responseMessage"));

        IAPManagerForUnity.consumeProduct(activity, "gems", "tok");
        answer = lastAnswer("OnConsumeCompleteNativeListener");
        assertEquals("true", answer.getString("isConsumed"));
        assertEquals("OK", answer.getString("responseMessage"));
        // Consuming the matching token removes the purchase, so nothing stays owned.
        assertEquals("[]", IAPManagerForUnity.getAlreadyPurchasedItems(activity, "INAPP"));
    }

    /**
     * Signs the exact string the purchase JSON holds with SHA1withRSA and Base64-encodes the
     * result, the form verification expects beside the JSON.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private void giveLicenseKey(KeyPair keys) {
        // The license key is the Base64 of the encoded public key, stored under the meta-data name
        // rg_iap_license_key.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("rg_iap_license_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    /**
     * Reads the result right after the call, so it relies on validatePurchase invoking its
     * callback before returning with at least one entry.
     */
    private static RGPurchaseDetails verified(Activity activity, String json, String signature) throws Exception {
        List<RGPurchaseDetails> purchases = new ArrayList<>(Collections.singletonList(new RGPurchaseDetails(new Purchase(json, signature))));
        final List<RGPurchaseDetails> result = new ArrayList<>();
        IAPVerification.validatePurchase(activity, purchases, result::addAll);
        return result.get(0);
    }

    @Test
    public void purchaseVerificationNeedsTheLicenseKeyAndAnIntactSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String signature = sign(keys, GEMS_PURCHASE);

        // Without a license key in the metadata even a correct signature gives no valid purchase.
        assertFalse(verified(activity, GEMS_PURCHASE, signature).isValidPurchase());

        giveLicenseKey(keys);
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        assertTrue(RGIAPSecurity.verifyPurchase(key, GEMS_PURCHASE, signature));
        RGPurchaseDetails good = verified(activity, GEMS_PURCHASE, signature);
        assertTrue(good.isSignatureValid());
        assertTrue(good.isValidPurchase());
        // Changing any byte of the JSON, here the order id, breaks the signature.
        assertFalse(verified(activity, GEMS_PURCHASE.replace("GPA.1", "GPA.2"), signature).isSignatureValid());
        assertFalse(verified(activity, GEMS_PURCHASE, sign(generator.generateKeyPair(), GEMS_PURCHASE)).isValidPurchase());
        String refunded = GEMS_PURCHASE.replace("\"purchaseState\":0", "\"purchaseState\":1");
        // A correctly signed purchase whose state is not 0 has a valid signature yet is not a
        // valid purchase, so validity needs both.
        RGPurchaseDetails notPurchased = verified(activity, refunded, sign(keys, refunded));
        assertTrue(notPurchased.isSignatureValid());
        assertFalse(notPurchased.isValidPurchase());

        // An owned item bought again is verified on its way to Unity.
        queryProducts();
        TestStore.own(new Purchase(GEMS_PURCHASE, signature));
        IAPManagerForUnity.purchaseItem(activity, "gems", "INAPP");
        JSONObject answer = lastAnswer("OnPurchaseCompleteNativeListener");
        // Owning the product before buying it gives ITEM_ALREADY_OWNED, and the owned purchase is
        // checked with the license key set above.
        assertEquals("ITEM_ALREADY_OWNED", answer.getString("responseCode"));
        JSONObject details = new JSONArray(answer.getString("purchaseList")).getJSONObject(0);
        assertTrue(details.getBoolean("isPurchased"));
        assertTrue(details.getBoolean("isValidPurchase"));
    }

    @Test
    public void billingResponseNamesAndSkuFields() throws Exception {
        assertEquals("OK", RGIAPManager.parseBillingResponse(0));
        assertEquals("ITEM_ALREADY_OWNED", RGIAPManager.parseBillingResponse(7));
        assertEquals("BILLING_NOT_INITIALIZE", RGIAPManager.parseBillingResponse(RGIAPManager.RESPONSE_BILLING_NOT_INITIALIZE));
        // Any code without a name, such as 42, maps to "UNKNOWN".
        assertEquals("UNKNOWN", RGIAPManager.parseBillingResponse(42));

        JSONObject sku = new JSONObject(new RGSkuDetails(new SkuDetails(GEMS)).toJsonString());
        assertEquals("gems", sku.getString("productId"));
        // The plain price drops the currency symbol, so "$1.99" becomes "1.99", while the symbol
        // form is kept in its own field.
        assertEquals("1.99", sku.getString("price"));
        assertEquals(1990000, sku.getLong("priceAmountMicros"));
        assertEquals("$1.99", sku.getString("priceWithLocalCurrencySymbol"));
    }

    @Test
    public void billingNotSetUpAnswersNotInitialized() {
        // Each callback writes its code into the array; reading them right after the calls relies
        // on all three answering at once when billing isn't set up.
        final int[] codes = new int[3];
        RGIAPManager.consumeItem("gems", "tok", (productId, token, code) -> codes[0] = code);
        RGIAPManager.getPurchaseHistory("inapp", (purchases, code) -> codes[1] = code);
        RGIAPManager.queryAlreadyOwnedItems(activity, "inapp", (purchases, code) -> codes[2] = code);
        assertEquals(RGIAPManager.RESPONSE_BILLING_NOT_INITIALIZE, codes[0]);
        assertEquals(RGIAPManager.RESPONSE_BILLING_NOT_INITIALIZE, codes[1]);
        assertEquals(RGIAPManager.RESPONSE_BILLING_NOT_INITIALIZE, codes[2]);
        assertNull(RGIAPManager.getAlreadyOwnedItem("inapp"));
    }
}
