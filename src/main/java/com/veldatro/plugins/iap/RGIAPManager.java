package com.veldatro.plugins.iap;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class RGIAPManager {

    private static HashSet<SkuDetails> globalSkuHashSet = new HashSet<>();
    private static BillingClient billingClient;


    private static String productIdPurchaseInProgress;
    private static RGPurchaseCompleteListener purchaseCompleteListener;

    public static final int RESPONSE_SKU_LIST_EMPTY = -2000, RESPONSE_BILLING_NOT_INITIALIZE = -2001;

    /**
     * Fetches SKU Detail from Google
     *
     * @param context                  Context of Application
     * @param skuList                  List<String> of product id
     * @param billingClientProductType BillingClient.SkuType= INAPP or SUBS
     * @param skuQueryCompleteListener Implementation of the interface to get the list of SKUs when the transaction is completed from Google
     */
    public static void querySKUDetails(final Context context, List<String> skuList,
                                       final String billingClientProductType,
                                       final RGSKUQueryCompleteListener skuQueryCompleteListener,
                                       final RGPurchaseCompleteListener purchaseCompleteListener) {

        if (billingClient == null) {
            IAPUtil.printLog("querySKUDetails, Initializing IAP ");
            initializeIAP(context, skuList, billingClientProductType, skuQueryCompleteListener, purchaseCompleteListener);
        } else if (billingClient.isReady()) {

            IAPUtil.printLog("querySKUDetails, Querying items: SKUList Size: " + (skuList != null ? skuList.size() : "null") + ", SKUType: " + billingClientProductType);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(billingClientProductType);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    IAPUtil.printLog("querySKUDetails, onSkuDetailsResponse, Response Code:" + parseBillingResponse(responseCode));
                    if (skuDetailsList != null) {
                        globalSkuHashSet.addAll(skuDetailsList);
                        IAPUtil.printLog("onSkuDetailsResponse, Added SKU Count: " + skuDetailsList.size() + ", Total SKU in Set Count:" + globalSkuHashSet.size());
                    }
                    if (skuQueryCompleteListener != null) {
                        skuQueryCompleteListener.onSkuQueryComplete(skuDetailsList, responseCode);
                    }
                }
            });
        } else if (skuQueryCompleteListener != null) {
            skuQueryCompleteListener.onSkuQueryComplete(null, RESPONSE_BILLING_NOT_INITIALIZE);
        } else {
            IAPUtil.printLog("querySKUDetails, listenet is null");
        }
    }

    /**
     * Starts the purchase of the given product. If the product is already owned, the listener
     * is called with the owned purchase; otherwise the billing flow is launched.
     *
     * @param context                  - Context of the application
     * @param itemId                   - Product SKU Id
     * @param skuType                  - Type of SKU BillingClient.SkuType.SUBS or BillingClient.SkuType.INAPP
     * @param purchaseCompleteListener - Listener that will be triggered on the completion of purchase process.
     *                                 Implementation of the interface to get Purchase details after the transaction completion
     */
    public static void purchaseItem(final Context context, final String itemId, final String skuType,
                                    final RGPurchaseCompleteListener purchaseCompleteListener) {

        IAPUtil.printLog("purchaseItem, ItemId :" + itemId);
        productIdPurchaseInProgress = itemId;
        RGIAPManager.purchaseCompleteListener = purchaseCompleteListener;

        if (billingClient != null) {

            Purchase itemPurchased = isItemAlreadyOwned(itemId, skuType);
            if (itemPurchased != null) {
                verifyAndCallPurchaseCompleteListener(context, itemPurchased, BillingClient.BillingResponse.ITEM_ALREADY_OWNED);
            } else {
                purchaseIAP(context, itemId, skuType, purchaseCompleteListener);
            }

        } else {
            IAPUtil.printLog("purchaseItem: Billing Client is Null");
        }
    }

    private static void purchaseIAP(Context context, String itemId, String skuType,
                                    RGPurchaseCompleteListener purchaseCompleteListener) {
        if (billingClient.isReady()) {

            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(itemId).setType(skuType).build();
            int responseCode = billingClient.launchBillingFlow((Activity) context, purchaseParams);
            IAPUtil.printLog("purchaseItem, Billing Flow Response Code:" + parseBillingResponse(responseCode));

            if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                queryAlreadyOwnedItems(context, skuType, purchaseCompleteListener);
            } else if (responseCode != BillingClient.BillingResponse.OK) {
                if (purchaseCompleteListener != null) {
                    purchaseCompleteListener.onPurchaseComplete(null, responseCode);
                }
            }

        } else {
            IAPUtil.printLog("purchaseItem, billing client is not initialized");
            if (purchaseCompleteListener != null) {
                purchaseCompleteListener.onPurchaseComplete(null, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    public static void queryAlreadyOwnedItems(Context context, String skuType, RGPurchaseCompleteListener purchaseCompleteListener) {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            verifyAndCallPurchaseCompleteListener(context, result.getPurchasesList(), result.getResponseCode());
        } else {
            if (purchaseCompleteListener != null) {
                purchaseCompleteListener.onPurchaseComplete(null, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    /**
     * Queries the purchase history for the given SKU type and passes it to the listener.
     *
     * @param skuType  - BillingClient.SkuType.INAPP or BillingClient.SkuType.SUBS
     * @param listener - Listener that receives the purchase history
     */
    public static void getPurchaseHistory(final String skuType, final RGPurchaseHistoryResponseListener listener) {

        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                    if (listener != null) {
                        listener.onPurchaseHistoryResponse(purchasesList, responseCode);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onPurchaseHistoryResponse(null, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }

    }

    /**
     * Consumes in-app purchases.
     */
    public static void consumeItem(final String productId, String purchaseToken, final RGConsumeCompleteListener listener) {

        if (billingClient != null && billingClient.isReady()) {
            billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {
                    IAPUtil.printLog("onConsumeResponse, Result Code:" + parseBillingResponse(responseCode));
                    if (listener != null) {
                        listener.onConsumeComplete(productId, purchaseToken, responseCode);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onConsumeComplete(productId, purchaseToken, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    /**
     * Creates the billing client and connects it to the billing service.
     * Once connected, the SKU details are queried if a SKU list and type are given;
     * otherwise skuQueryCompleteListener receives a null list with the setup result code.
     * On disconnection the client is created and connected again.
     *
     * @param context                  - Context of the application
     * @param skuList                  - list of SKUs. This can be null
     * @param productType              - BillingClient.SkuType.SUBS or BillingClient.SkuType.INAPP. This can be null or blank ("")
     * @param skuQueryCompleteListener - Listener that will be triggered for SKU Query. This can be null
     * @param purchaseCompleteListener - Listener that will be triggered on the completion of purchase process.
     *                                 Implementation of the interface to get Purchase details after the transaction completion
     */
    private static void initializeIAP(final Context context, final List<String> skuList,
                                      final String productType, final RGSKUQueryCompleteListener skuQueryCompleteListener,
                                      final RGPurchaseCompleteListener purchaseCompleteListener) {

        RGIAPManager.purchaseCompleteListener = purchaseCompleteListener;

        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                IAPUtil.printLog("onPurchasesUpdated, Response Code:" + parseBillingResponse(responseCode));

                IAPUtil.printLog("onPurchasesUpdated, productIdPurchaseInProgress: " + productIdPurchaseInProgress + ", PurchasesAreNull: " + (purchases == null));

                Purchase purchase = null;

                if (purchases == null) {

                    // purchases can come as null, so look the product up among the owned items.
                    purchase = isItemAlreadyOwned(productIdPurchaseInProgress, BillingClient.SkuType.INAPP);
                    if (purchase == null) {
                        purchase = isItemAlreadyOwned(productIdPurchaseInProgress, BillingClient.SkuType.SUBS);
                    }
                } else {
                    for (Purchase p : purchases) {
                        if (p.getSku().equalsIgnoreCase(productIdPurchaseInProgress)) {
                            purchase = p;
                        }
                    }
                }
                verifyAndCallPurchaseCompleteListener(context, purchase, responseCode);
            }
        }).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                IAPUtil.printLog("onBillingSetupFinished, ResultCode: " + responseCode);
                // The billing client is ready. You can query purchases here.
                if (billingClient.isReady() && skuList != null && productType != null && !productType.isEmpty()) {
                    querySKUDetails(context, skuList, productType, skuQueryCompleteListener, purchaseCompleteListener);
                } else {
                    //skuQueryCompleteListener can be null while initializing
                    if (skuQueryCompleteListener != null && skuList != null) {
                        skuQueryCompleteListener.onSkuQueryComplete(null, responseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                IAPUtil.printLog("onBillingServiceDisconnected called");
                billingClient = null;
                initializeIAP(context, new ArrayList<String>(), "", skuQueryCompleteListener, purchaseCompleteListener);
            }
        });
    }

    /**
     * Wraps the purchase, if any, in a list and passes it to the purchaseCompleteListener,
     * or logs that the listener is null. Clears the product in progress afterwards.
     *
     * @param context                  - Context of the application
     * @param purchase                 - Purchase details
     * @param code                     - result/response code of transaction
     */
    private static void verifyAndCallPurchaseCompleteListener(Context context, @Nullable Purchase purchase,
                                                              int code) {

        List<Purchase> p = null;
        if (purchase != null) {
            p = new ArrayList<>();
            p.add(purchase);
        }
        verifyAndCallPurchaseCompleteListener(context, p, code);
    }

    /**
     * Passes the purchases to the purchaseCompleteListener, or logs that the listener is null.
     * Clears the product in progress afterwards.
     *
     * @param context                  - Context of the application
     * @param purchases                - Purchase details
     * @param code                     - result/response code of transaction
     */
    private static void verifyAndCallPurchaseCompleteListener(Context context, @Nullable List<Purchase> purchases,
                                                              int code) {

        if (purchaseCompleteListener != null) {
            purchaseCompleteListener.onPurchaseComplete(purchases, code);
        } else {
            IAPUtil.printLog("purchaseCompleteListener is Null");
        }
        productIdPurchaseInProgress = null;
    }

    public static String getSkuType(String productId) {
        for (SkuDetails skuDetails : globalSkuHashSet) {
            if (skuDetails.getSku().equalsIgnoreCase(productId)) {
                return skuDetails.getType();
            }
        }
        return "UNKNOWN";
    }

    public static SkuDetails getSkuByPriceAndDescription(String value) {
        for (SkuDetails skuDetails : globalSkuHashSet) {

            if (value.contains(skuDetails.getPrice()) && value.contains(skuDetails.getDescription())) {
                return skuDetails;
            }
        }
        return null;
    }

    public static SkuDetails getSku(String productId) {
        for (SkuDetails skuDetails : globalSkuHashSet) {
            if (skuDetails.getSku().equalsIgnoreCase(productId)) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * Checks if product ID exists in in-app purchase available list (loaded in startup)
     *
     * @param productId - product ID to be checked
     * @return true, if productId exists else false
     */
    public static boolean isSkuExistInGlobalList(String productId) {

        for (SkuDetails skuDetails : globalSkuHashSet) {
            if (skuDetails.getSku().equalsIgnoreCase(productId)) {
                return true;
            }
        }
        return false; //when productId not found in product list cached

    }

    public static Purchase isItemAlreadyOwned(String productId, String skuType) {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    if (purchase.getSku().equalsIgnoreCase(productId)) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    public static List<Purchase> getAlreadyOwnedItem(String productType) {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(productType);
            if (purchasesResult != null) {
                return purchasesResult.getPurchasesList();
            }
        }
        return null;
    }

    public static String parseBillingResponse(int code) {
        String value = "UNKNOWN";
        switch (code) {
            case RESPONSE_SKU_LIST_EMPTY:
                value = "SKU_LIST_EMPTY";
                break;

            case RESPONSE_BILLING_NOT_INITIALIZE:
                value = "BILLING_NOT_INITIALIZE";
                break;

            case BillingClient.BillingResponse.USER_CANCELED:
                value = "USER_CANCELED";
                break;

            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                value = "SERVICE_DISCONNECTED";
                break;

            case BillingClient.BillingResponse.OK:
                value = "OK";
                break;

            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                value = "ITEM_NOT_OWNED";
                break;

            case BillingClient.BillingResponse.ERROR:
                value = "ERROR";
                break;

            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                value = "ITEM_ALREADY_OWNED";
                break;

            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                value = "DEVELOPER_ERROR";
                break;

            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                value = "BILLING_UNAVAILABLE";
                break;

            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                value = "ITEM_UNAVAILABLE";
                break;

            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                value = "SERVICE_UNAVAILABLE";
                break;

            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                value = "FEATURE_NOT_SUPPORTED";
                break;
        }
        return value;
    }

}
