// Stand-in for com.android.billingclient.api.BillingClient of the Google Play billing library
// (version 6), which no registry here serves. It is not that library: it holds only the members
// that the app calls, written from those calls. No store and no payment exist here, so it answers
// unpaid: a launched purchase reports BILLING_UNAVAILABLE and a query of owned purchases finds none.
// Only a test's own call to givePurchase gives it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    // The purchases given by tests, the only ones this stand-in knows
    private static final List<Purchase> givenPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test hook: records a purchased, unacknowledged in-app purchase of productId, as a paid store
     * would. From then on the purchase flow of that product and the query of owned purchases
     * report it. Nothing else gives this stand-in a purchase.
     */
    public static Purchase givePurchase(String productId, String purchaseToken) {
        Purchase purchase = new Purchase(productId, Purchase.PurchaseState.PURCHASED, purchaseToken);
        synchronized (givenPurchases) {
            givenPurchases.add(purchase);
        }
        return purchase;
    }

    private static List<Purchase> findPurchases(String productId) {
        List<Purchase> found = new ArrayList<>();
        synchronized (givenPurchases) {
            for (Purchase purchase : givenPurchases) {
                if (productId == null || purchase.getProducts().contains(productId)) {
                    found.add(purchase);
                }
            }
        }
        return found;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // A given purchase is never pending here, so there is nothing to enable
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // The stand-in is its own service: it is ready at once
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        // No connection to a service is held, so there is nothing to close
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        // Any in-app product asked for is listed, with its id alone: no price or title is known here
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.INAPP.equals(product.productType)) {
                productDetailsList.add(new ProductDetails(product.productId));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), productDetailsList);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams detailsParams : params.productDetailsParamsList) {
            purchases.addAll(findPurchases(detailsParams.productDetails.productId));
        }
        BillingResult billingResult;
        if (purchases.isEmpty()) {
            // No payment can be taken here
            billingResult = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, null);
        } else {
            billingResult = new BillingResult(BillingResponseCode.OK);
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
        }
        return billingResult;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        // Given purchases are all in-app ones
        if (ProductType.INAPP.equals(params.productType)) {
            purchases = findPurchases(null);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : findPurchases(null)) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledge();
                responseCode = BillingResponseCode.OK;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
    }
}
