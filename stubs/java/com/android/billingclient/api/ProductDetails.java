// Stands in for Google Play Billing's ProductDetails (com.android.billingclient.api): one product of
// the catalog file, with its subscription offers and their pricing phases.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String description;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    ProductDetails(JSONObject item) throws JSONException {
        productId = item.getString("id");
        description = item.getString("description");
        JSONArray offerArray = item.getJSONArray("offers");
        for (int i = 0; i < offerArray.length(); i++) {
            offers.add(new SubscriptionOfferDetails(offerArray.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Never null here, unlike Play Billing, which returns null for a product that has no
     * subscription offers, such as a one-time product.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases = new PricingPhases();

        SubscriptionOfferDetails(JSONObject offer) throws JSONException {
            offerToken = offer.getString("offerToken");
            JSONArray phases = offer.getJSONArray("pricingPhases");
            for (int i = 0; i < phases.length(); i++) {
                pricingPhases.list.add(new PricingPhase(phases.getJSONObject(i).getString("formattedPrice")));
            }
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
