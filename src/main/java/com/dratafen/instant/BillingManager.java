/*
 * Wraps a Play Billing client for one subscription product whose id is read from
 * Constants.Subscription_Sku, which checkRemoteConfig sets from remote config. getSubscription and
 * restorePurchase share one path: executeBillingRequest runs the request now or after a fresh
 * connection, queryPurchases refreshes the stored purchases, and a product-details query follows.
 * processSubscriptions then turns that result into a Subscription, which is passed to the
 * Listener. The purchases list and the cached subscription are shared state: purchasePremium needs
 * the cached subscription, and onPurchasesUpdated updates both after a purchase flow. Both queries
 * are asynchronous, so the purchased flag uses whatever purchases list is stored when product
 * details arrive.
 */
package com.dratafen.instant;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dratafen.instant.utils.Constants;
import com.dratafen.instant.utils.Utils;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, PurchasesResponseListener {
    private BillingClient billingClient;
    /**
     * Cached result of the last processSubscriptions match. It stays null until a product-details
     * response contains the configured id, and purchasePremium does nothing while it is null.
     */
    private Subscription subscription;
    private Context context;
    /**
     * Last list seen from any purchase query or purchase update; it is replaced wholesale each
     * time, not merged.
     */
    private List<Purchase> purchases;
    /**
     * Set true only after a setup result of OK and false on disconnect; it decides whether
     * executeBillingRequest runs at once or opens a new connection first.
     */
    private boolean isClientConnected = false;
    private Listener listener;
    private static String PREMIUM_SUBSCRIPTION_SKU = "premium";
    ProductDetails productDetails;
    private static String LOW_YEARLY_PREMIUM  = "low_year_sub";
    private static String LOW_MONTHLY_PREMIUM  = "premium_low_growp";
    private static String MONTHLY_PREMIUM  = "high_monthly_sub";
    private static String WEEKLY_PREMIUM  = "high_weekly_sub";
    private static String YEARLY_PREMIUM = "premium";
    private BillingResult billingResult;
    /**
     * Overwritten by checkRemoteConfig in the constructor; it holds the raw remote value, while
     * the id actually queried is the shared Constants.Subscription_Sku.
     */
    String subscriptionSku = PREMIUM_SUBSCRIPTION_SKU;

    /**
     * The first connection starts with no pending request. A request made before its setup
     * finishes therefore finds isClientConnected false and starts another client with that request
     * as its callback.
     */
    public BillingManager(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        startBillingClientWithCallback(null);
        checkRemoteConfig();
    }

    public void getSubscription() {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
                // Reads Constants.Subscription_Sku when the Runnable runs, not when
                // getSubscription is called.
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(Constants.Subscription_Sku)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                // Reports null when the response list is null or empty, e.g. when
                                // the product id is unknown.
                                listener.onSubscriptionFetched(processSubscriptions(productDetailsList));
                            }
                        }
                );
            }
        });
    }
    /**
     * Same query sequence as getSubscription; only the listener method that receives the result
     * differs.
     */
    public void restorePurchase() {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                queryPurchases();

                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(Constants.Subscription_Sku)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                listener.OnRestorePurchaseFetched(processSubscriptions(productDetailsList));
                            }
                        }
                );
            }
        });
    }

    /**
     * Acts only when a subscription was already fetched and is not marked purchased; otherwise the
     * call is silently ignored.
     */
    public void purchasePremium(Activity activity) {
        if (subscription != null && !subscription.isPurchased()) {
            executeBillingRequest(new Runnable() {
                @Override
                public void run() {
                    // Uses the first offer's token for the purchase flow.
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =  ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(subscription.getSkuDetails())
                                    .setOfferToken(subscription.getSkuDetails().getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // The outcome arrives through onPurchasesUpdated, since this object is the
                    // client's PurchasesUpdatedListener.
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                }
            });
        }
    }

    /**
     * When connected, the request runs synchronously on the caller's thread; otherwise a new
     * client is built and the request runs from its setup callback.
     */
    private void executeBillingRequest(Runnable runnable) {
        if (isClientConnected) {
            runnable.run();
        } else {
            startBillingClientWithCallback(runnable);
        }
    }

    /**
     * Fire-and-forget: the result lands in purchases later through the anonymous listener, and any
     * exception thrown while issuing the call is swallowed.
     */
    private void queryPurchases() {
        try {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            Log.e("checkpurchase: ", "YES" + list);
                            purchases = list;
                        }
                    }
            );
        } catch (Exception ignored) {}
    }

    /**
     * Returns null for a null or empty list. For each product whose id matches the configured one,
     * it builds a new Subscription with the formatted price of the last pricing phase of offer i;
     * e.g. a free-trial phase followed by a recurring phase gives the recurring price. With the
     * single-product query, i is 0, so the first offer is used. If nothing matches, the previously
     * cached subscription is returned.
     */
    private Subscription processSubscriptions(List<ProductDetails> skusDetailsList) {
        if (skusDetailsList == null || skusDetailsList.isEmpty()) {
            return null;
        }

        Log.e("skusDetail", ">>>" + skusDetailsList);

        for (int i = 0; i < skusDetailsList.size(); i++) {
            if (skusDetailsList.get(i).getProductId().equals(Constants.Subscription_Sku)) {
                List<ProductDetails.PricingPhase> pricingPhases = skusDetailsList.get(i).getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList();
                subscription = new Subscription(skusDetailsList.get(i), skusDetailsList.get(i).getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(pricingPhases.size() - 1).getFormattedPrice(), isSubscriptionPurchased(skusDetailsList.get(i).getProductId()));
                Log.e("purchase", isSubscriptionPurchased(skusDetailsList.get(i).getProductId()) + "");
            }
            Log.e(">>>>>>", "list" + skusDetailsList.get(i).getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(i).getFormattedPrice());
        }

        return subscription;
    }

    /**
     * True if any stored purchase lists the id and its data verifies against its signature;
     * purchase state is not checked here. Returns false while no purchases are stored.
     */
    private boolean isSubscriptionPurchased(String mSubscriptionSkuId) {
        Log.e("billing", mSubscriptionSkuId + "");
        if (purchases == null || purchases.isEmpty())
            return false;
        boolean isPurchased = false;
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getProducts().contains(mSubscriptionSkuId) && verifyPurchaseSignature(purchases.get(i).getProducts().get(0), purchases.get(i).getOriginalJson(), purchases.get(i).getSignature()))
                isPurchased = true;

            Log.e("purchase detail", "=====>" + mSubscriptionSkuId + "" + purchases.get(i).getProducts());
        }

        return isPurchased;
    }

    /**
     * Any exception thrown during validation counts as not verified.
     */
    private boolean verifyPurchaseSignature(String product, String base64PurchaseData, String base64Signature) {
        try {
            return BillingValidation.verifyPurchase(product, base64PurchaseData, base64Signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a new client on every call, replacing the field. The callback runs whether setup
     * succeeded or failed, so a pending request is never dropped. The setup result is kept in
     * billingResult.
     */
    private void startBillingClientWithCallback(Runnable callback) {
        billingClient = buildBillingClient();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingSetupResponse) {
                if (billingSetupResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(">>>", "connection succ");
                    isClientConnected = true;
                    if (callback != null) {
                        callback.run();
                    }


                } else {
                    Log.e(">>>", "connection failed" + billingSetupResponse.getDebugMessage());
                    if (callback != null) {
                        callback.run();
                    }
                }
                billingResult = billingSetupResponse;
            }

            @Override
            public void onBillingServiceDisconnected() {
                isClientConnected = false;
            }
        });
    }

    /**
     * setListener(this) routes purchase-flow results to onPurchasesUpdated; the library requires
     * enablePendingPurchases before build().
     */
    private BillingClient buildBillingClient() {
        return BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Stores the new list, which may be null. When a subscription is cached and the list is
     * non-empty, it acknowledges the purchase and recomputes the purchased flag before notifying.
     * Otherwise the cached subscription, possibly null, is reported unchanged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        this.purchases = purchases;

        if (subscription != null && (purchases != null && !purchases.isEmpty())) {
            acknowledgePurchase();
            subscription.setPurchased(isSubscriptionPurchased(subscription.getSkuDetails().getProductId()));
            listener.onSubscriptionFetched(subscription);
        } else {
            listener.onSubscriptionFetched(subscription);
        }

        int responseCode = billingResult.getResponseCode();
        Log.d("thanh_purchase updat_m:", "" + responseCode);
        // Response code 1 is BillingResponseCode.USER_CANCELED.
        if(responseCode == 1) Log.e("thanh_purchase update:","CANCEL");
    }



    /**
     * Acknowledges each purchase of the cached product that is PURCHASED and not yet acknowledged;
     * pending purchases are skipped, and Google Play refunds subscriptions left unacknowledged.
     * Requires non-null purchases and subscription, which onPurchasesUpdated checks before
     * calling.
     */
    private void acknowledgePurchase() {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getProducts().contains(subscription.getSkuDetails().getProductId())
                    && purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !purchases.get(i).isAcknowledged()
            ) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.get(i).getPurchaseToken())
                        .build();

                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.i("BillingManager", "Purchase has been acknowledged");
                    }
                });
            }
        }
    }

    /**
     * Stores the list and logs whether each purchase is PURCHASED; it changes no other state.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

        this.purchases = list;
        if (list.size() > 0) {
            for (Purchase purchase :
                    list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d("instant_purchase: ", "YES");
                } else {
                    Log.d("instant_purchase: ", "");
                }
            }
        }
    }
    /**
     * Same mapping as SplashActivity.checkRemoteConfig. Because the constructor runs it,
     * Constants.Subscription_Sku is set before any query this object makes.
     */
    public void checkRemoteConfig() {
        subscriptionSku = Utils.getRemoteconfig().getString("Parameter");

        if (subscriptionSku.equals("GPS006_monthly_low")) {
            Constants.Subscription_Sku = Constants.MONTHLY_LOW;
        }
        else if (subscriptionSku.equals("GPS006_p1y_yearly_high")) {
            Constants.Subscription_Sku = Constants.YEARLY_HIGH;
        } else if (subscriptionSku.equals("GPS006_yearly_low")) {
            Constants.Subscription_Sku = Constants.YEARLY_LOW;
        } else if (subscriptionSku.equals("GPS006_monthly_high")) {
            Constants.Subscription_Sku = Constants.MONTHLY_HIGH;
        }
        else if (subscriptionSku.equals("GPS006_weekly_high")) {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        } else {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        }

        Log.e("subscrition", Constants.Subscription_Sku + "valuess>>>>" + subscriptionSku);

    }

    /**
     * Callbacks for fetched subscriptions: onSubscriptionFetched serves getSubscription and
     * purchase updates, and OnRestorePurchaseFetched serves restorePurchase. Both may receive
     * null.
     */
    public interface Listener {
        void onSubscriptionFetched(Subscription subscription);
        void OnRestorePurchaseFetched(Subscription subscription);
    }
}
