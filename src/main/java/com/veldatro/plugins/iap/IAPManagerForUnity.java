/*
 * Connects Unity to the billing wrapper RGIAPManager. Each public entry takes string arguments
 * from Unity, maps the sku type to "inapp" or "subs", calls RGIAPManager, and turns the result
 * into JSON for the RGBillingClient game object under a fixed callback name. querySkuDetails
 * chains two queries, in-app and then subscriptions, and collects both in a static map so that one
 * message carries them all. Purchases that succeed or are already owned go through IAPVerification
 * before they are reported, and any other outcome is reported directly. Only the static map keeps
 * data between calls.
 */
package com.veldatro.plugins.iap;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldatro.plugins.iap.verification.IAPVerification;
import com.veldatro.plugins.iap.verification.RGPurchaseVerificationListener;
import com.veldatro.plugins.utilities.UnityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IAPManagerForUnity {
    /**
     * The Unity game object that receives every message sent from this class.
     */
    private final static String GAME_OBJECT_NAME = "RGBillingClient";
    private final static String FUNCTION_NAME_PURCHASE_COMPLETE = "OnPurchaseCompleteNativeListener";
    private final static String FUNCTION_NAME_CONSUME_COMPLETE = "OnConsumeCompleteNativeListener";
    private final static String FUNCTION_NAME_SKU_QUERY_COMPLETE = "OnQuerySKUDetailsNativeCompleteListener";
    private final static String FUNCTION_NAME_INITIALIZATION_COMPLETE = "OnInitializationCompleteCallback";
    private final static String FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE = "OnQueryAlreadyPurchasedItemNativeListener";
    private static IAPManagerForUnity instance;
    /**
     * Keyed by product id and never cleared. Later queries overwrite entries with the same ids and
     * add new ones, so each reply lists every sku seen by any earlier query.
     */
    private static HashMap<String, RGSkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Only ensures the singleton exists. The context is unused and the instance holds no fields.
     */
    private static IAPManagerForUnity createInstance(Context context)
    {
        if(instance == null)
        {
            instance = new IAPManagerForUnity();
        }
        return instance;
    }

    /**
     * Queries in-app items first, then subscriptions, and sends all collected details to Unity.
     * @param skuJsonFromUnity json map of product id to sku type ("subs" for subscriptions, anything else for in-app)
     */
    public static void querySkuDetails(final Context context, String skuJsonFromUnity)
    {

        IAPUtil.printLog("querySkuDetailsSubscriptions()->>Received Json: "+skuJsonFromUnity);
        createInstance(context);
        Gson gson = new Gson();
        // Example: {"coins":"inapp","vip":"SUBS"} puts vip into subsItems and coins into iapItems.
        // A null value in the map makes equalsIgnoreCase throw.
        HashMap<String, String> itemData = gson.fromJson(skuJsonFromUnity, new TypeToken<HashMap<String,String>>(){}.getType());
        final ArrayList<String> subsItems = new ArrayList<>();
        ArrayList<String> iapItems = new ArrayList<>();
        for (String key : itemData.keySet() ){
           if(itemData.get(key).equalsIgnoreCase("subs"))
           {
               subsItems.add(key);
           }
           else
           {
               iapItems.add(key);
           }
        }
                // The subscription query starts only inside this callback. That way both results
                // are in the map before the reply is built. The trailing null is passed straight
                // through to RGIAPManager.
                RGIAPManager.querySKUDetails(context, iapItems, "inapp", new RGSKUQueryCompleteListener() {
                    @Override
                    public void onSkuQueryComplete(final List<SkuDetails> skuDetails, int responseCode) {

                        IAPUtil.printLog("onSkuQueryComplete()->>Item Count="+(skuDetails != null? skuDetails.size(): "Null")+", ResponseCode: "+ RGIAPManager.parseBillingResponse(responseCode));
                        // A failed in-app query with a null list adds nothing to the map, but the
                        // subscription query still runs.
                        if(skuDetails != null)
                        {
                            for (SkuDetails in_details : skuDetails) {
                                skuDetailsMap.put(in_details.getSku(), new RGSkuDetails(in_details));
                            }
                        }


                        RGIAPManager.querySKUDetails(context,subsItems , "subs", new RGSKUQueryCompleteListener() {
                            @Override
                            public void onSkuQueryComplete(List<SkuDetails> skuDetails, int responseCode) {
                                IAPUtil.printLog("onSkuQueryComplete()->>Item Count="+(skuDetails != null? skuDetails.size(): "Null")+", ResponseCode: "+ RGIAPManager.parseBillingResponse(responseCode));
                                if(skuDetails != null)
                                {
                                    for (SkuDetails in_details : skuDetails) {
                                        skuDetailsMap.put(in_details.getSku(), new RGSkuDetails(in_details));
                                    }
                                }
                                Gson gson = new Gson();
                                String skuListString = gson.toJson(skuDetailsMap.values(), new TypeToken<List<RGSkuDetails>>() {}.getType());
                                HashMap<String,String> responseMap = new HashMap<>();
                                // This responseCode comes from the subscription query only. The
                                // in-app result appears only in the log.
                                responseMap.put("responseCode", String.valueOf(responseCode));
                                responseMap.put("responseMessage", RGIAPManager.parseBillingResponse(BillingClient.BillingResponse.OK));
                                // The sku list is stored as a JSON string inside a JSON object, so
                                // Unity has to decode it twice.
                                responseMap.put("skuDetails", skuListString);
                                String dataToSendToUnity = gson.toJson(responseMap, new TypeToken<HashMap<String,String>>(){}.getType());
                                IAPUtil.printLog("onSkuQueryComplete()->>DataSendToUnity: "+dataToSendToUnity);
                                UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_SKU_QUERY_COMPLETE, dataToSendToUnity);

                            }
                        },null);

                    }
                },null);

    }

    /**
     * @param skuType "INAPP" for in-app items, anything else for subscriptions
     */
    public static void purchaseItem(final Context context, final String productId, String skuType)
    {
        // Example: "InApp" becomes "inapp", while "subs", "" or any other value becomes "subs". A
        // null skuType throws here.
        if(skuType.equalsIgnoreCase("INAPP"))
            skuType = "inapp";
        else
            skuType = "subs";

        createInstance(context);

        IAPUtil.printLog("purchaseItem()->>Received Data: ProductId"+productId+", SKUType: "+skuType);

        RGIAPManager.purchaseItem(context, productId, skuType.toLowerCase(), new RGPurchaseCompleteListener() {
            @Override
            public void onPurchaseComplete(List<Purchase> purchases, int responseCode) {
                // productId is captured so that a reply with null purchases can still name the
                // product that was requested.
                onPurchaseCompleteResponse(context, purchases, responseCode, productId);
            }
        });


    }

    /**
     * Has three outcomes. A null list gets a single unpurchased placeholder. An error code is
     * reported straight away. OK or ITEM_ALREADY_OWNED goes through verification first.
     */
    private static void onPurchaseCompleteResponse(Context context, List<Purchase> purchases, int responseCode, String productIdPurchased)
    {
        IAPUtil.printLog("onPurchaseComplete: Calling callback, ResponseCode: "+RGIAPManager.parseBillingResponse(responseCode));
        final List<RGPurchaseDetails> purchaseDetailsList = new ArrayList<>();
        if (purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                RGPurchaseDetails purchaseDetails = new RGPurchaseDetails(purchase);
                // The flag depends only on the response code, so every item in one reply gets the
                // same value.
                purchaseDetails.isPurchased = responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED;
                purchaseDetailsList.add(purchaseDetails);
            }
            if (responseCode != BillingClient.BillingResponse.OK && responseCode != BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
            {
                sendPurchaseCompleteDataToUnity(purchaseDetailsList, responseCode);
            }
            else
            {
                // Verification decides what is reported. Its own list, not purchaseDetailsList, is
                // sent to Unity once it completes.
                IAPVerification.validatePurchase(context, purchaseDetailsList, new RGPurchaseVerificationListener()
                {
                    @Override
                    public void onVerificationComplete(List<RGPurchaseDetails> purchasesList)
                    {
                        sendPurchaseCompleteDataToUnity(purchasesList, responseCode);
                    }
                });
            }
        }
        else
        {
            IAPUtil.printLog("onPurchaseCompleteResponse()->>purchases are null");
            // The placeholder carries only the requested product id, with no token or order data.
            RGPurchaseDetails purchaseDetails = new RGPurchaseDetails(productIdPurchased);
            purchaseDetails.isPurchased = false;
            purchaseDetailsList.add(purchaseDetails);
            sendPurchaseCompleteDataToUnity(purchaseDetailsList, responseCode);
        }
    }

    /**
     * Sends an empty string under purchaseList when purchases is null.
     */
    private static void sendPurchaseCompleteDataToUnity(List<RGPurchaseDetails> purchases, int responseCode)
    {
        String purchasesString = null;
        Gson gson = new Gson();
        if (purchases != null)
        {
            purchasesString = gson.toJson(purchases, new TypeToken<List<RGPurchaseDetails>>() {}.getType());
        }

        HashMap<String,String> responseMap = new HashMap<>();
        // Both fields here hold the parsed text of the response code, not the raw number used in
        // the consume and sku replies.
        responseMap.put("responseCode", RGIAPManager.parseBillingResponse(responseCode));
        responseMap.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        responseMap.put("purchaseList", purchasesString == null? "" : purchasesString);
        String dataToSendToUnity = gson.toJson(responseMap, new TypeToken<HashMap<String,String>>(){}.getType());
        IAPUtil.printLog("onVerificationComplete()->>DataSendToUnity: "+dataToSendToUnity);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_PURCHASE_COMPLETE, dataToSendToUnity);

    }

    /**
     * The callback's productId and purchaseToken shadow these parameters, so the reply uses the
     * values that RGIAPManager returns.
     */
    public static void consumeProduct(Context context, final String productId, String purchaseToken)
    {
        IAPUtil.printLog("consumeProduct()->>Received Data: ProductId"+productId+", PurchaseToken: "+(purchaseToken == null? "Null" : "Not Null"));

        createInstance(context);

        RGIAPManager.consumeItem(productId, purchaseToken, new RGConsumeCompleteListener() {
            @Override
            public void onConsumeComplete(String productId, String purchaseToken, int responseCode) {
                RGPurchaseDetails details = new RGPurchaseDetails(productId);
                details.purchaseToken = purchaseToken;
                HashMap<String, String> responseMap = new HashMap<>();
                responseMap.put("responseCode", String.valueOf(responseCode));
                responseMap.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
                responseMap.put("purchaseDetails", details.toJsonString());
                // A string "true" only for BillingResponse.OK, and "false" for every other code,
                // including already consumed.
                responseMap.put("isConsumed", responseCode == BillingClient.BillingResponse.OK ? "true":"false");
                Gson gson = new Gson();
                String dataToSendToUnity = gson.toJson(responseMap, new TypeToken<HashMap<String, String>>() {
                }.getType());
                IAPUtil.printLog("onConsumeComplete()->>DataSendToUnity: " + dataToSendToUnity);
                UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_CONSUME_COMPLETE, dataToSendToUnity);
            }
        });

    }

    /**
     * @param skuType "INAPP" for in-app items, anything else for subscriptions
     */
    public static void isItemAlreadyPurchased(String productId, String skuType)
    {
        if(skuType.equalsIgnoreCase("INAPP"))
            skuType = "inapp";
        else
            skuType = "subs";

        // Exactly one of the two branches below assigns it, so it is never null by the time it is
        // serialized.
        RGPurchaseDetails purchaseDetails = null;
        // A synchronous lookup. Unlike the other entries, this method does not call createInstance
        // first.
        Purchase purchase = RGIAPManager.isItemAlreadyOwned(productId, skuType);
        if(purchase != null)
        {
            purchaseDetails = new RGPurchaseDetails(purchase);
        }
        if (purchase == null)
        {
            purchaseDetails = new RGPurchaseDetails(productId);
            purchaseDetails.isPurchased = false;
        }
        Gson gson = new Gson();
        // Unlike the other replies, this sends the bare purchase object without a responseCode
        // wrapper.
        String data = gson.toJson(purchaseDetails);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE, data);
    }

    /**
     * Sends the result to Unity and also returns the same string to the caller. A null owned list
     * gives "".
     */
    public static String getAlreadyPurchasedItems(Context context,String skuType)
    {
        if(skuType.equalsIgnoreCase("INAPP"))
            skuType = "inapp";
        else
            skuType = "subs";

        createInstance(context);

        String dataToSendToUnity = "";

        List<Purchase> ownedItemList = RGIAPManager.getAlreadyOwnedItem(skuType.toLowerCase());
        if(ownedItemList != null)
        {
            List<RGPurchaseDetails> rgPurchaseDetails = new ArrayList<>();
            for (Purchase purchase: ownedItemList)
            {
                rgPurchaseDetails.add(new RGPurchaseDetails(purchase));
            }
            Gson gson = new Gson();
            dataToSendToUnity = gson.toJson(rgPurchaseDetails, new TypeToken<List<RGPurchaseDetails>>(){}.getType());
        }

        IAPUtil.printLog("getAlreadyPurchasedItems()->>DataSendToUnity: "+dataToSendToUnity);
        // Uses the same Unity callback as isItemAlreadyPurchased, so that receiver gets a single
        // object from one method and an array or "" from this one.
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE, dataToSendToUnity);
        return dataToSendToUnity;
    }

}
