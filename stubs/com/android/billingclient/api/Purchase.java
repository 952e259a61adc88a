// Stand-in for com.android.billingclient.api.Purchase of the Google Play billing library
// (version 6): not that library, only the members that the app calls. Only
// BillingClient.givePurchase, a test's own call, makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String productId, int purchaseState, String purchaseToken) {
        this.products.add(productId);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    void acknowledge() {
        acknowledged = true;
    }
}
