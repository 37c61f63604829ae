/*
 * Holds a billing product's details together with a price string and a purchased flag, and only
 * the flag can change after construction.
 */
package com.dratafen.instant;

import com.android.billingclient.api.ProductDetails;

public class Subscription {
    private boolean purchased;
    private ProductDetails skuDetails;
    private String price;

    Subscription(ProductDetails skuDetails,String price,boolean purchased) {
        this.skuDetails = skuDetails;
        this.price = price;
        this.purchased = purchased;
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }

    public String getSku() {
        // Despite the name, this returns the product's description rather than an identifier.
        return skuDetails.getDescription();
    }

    public String getPrice() {
        return price;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
