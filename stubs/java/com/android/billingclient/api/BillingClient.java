// Stands in for Google Play Billing's BillingClient (com.android.billingclient.api). There is no Play
// Store here: products come from the catalog file stubs/billing-catalog.json, no purchase is owned and a
// purchase flow ends unpaid (USER_CANCELED). Only test code may mark a product paid (setPaid).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> paid = new ArrayList<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // For tests only (package-private): the store reports the product as bought.
    static void setPaid(String productId) {
        paid.add(new Purchase(productId));
    }

    // Like the store's service, answers come later on the main thread, never inside the call.
    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        later(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        later(() -> answerProductDetails(params, responseListener));
    }

    private void answerProductDetails(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        try {
            JSONArray catalog = new JSONArray(new String(Files.readAllBytes(catalogFile().toPath()), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product product : params.products) {
                for (int i = 0; i < catalog.length(); i++) {
                    JSONObject item = catalog.getJSONObject(i);
                    if (item.getString("id").equals(product.productId) && item.getString("type").equals(product.productType)) {
                        found.add(new ProductDetails(item));
                    }
                }
            }
        } catch (Exception e) {
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.ERROR, String.valueOf(e)), found);
            return;
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(paid);
        later(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * The library returns the result of opening the store's purchase screen and reports the
     * purchase later through the listener; here the returned result is already the outcome,
     * USER_CANCELED unless setPaid registered the product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : paid) {
            if (purchase.getProducts().contains(productId)) {
                bought.add(purchase);
            }
        }
        BillingResult result = bought.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "no store to pay in")
                : new BillingResult(BillingResponseCode.OK, "");
        later(() -> listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : paid) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        // This answers inside the call, unlike this stub's other methods and the library, whose
        // answer comes later, and it answers OK even when no paid purchase has the token.
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    private static File catalogFile() {
        return new File(System.getProperty("billing.catalog", "stubs/billing-catalog.json"));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted and enablePendingPurchases has no effect, whereas the
         * library's build rejects a missing purchases listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
