/*
 * Keeps one BillingClient for the whole process, built once from the application context by
 * getInstance, and lets screens plug in a purchase listener and an acknowledge listener that the
 * client's callbacks read at the moment they fire. Store updates enter through the
 * PurchasesUpdatedListener set in the constructor and go to whatever PurchaseListener is set then.
 * launchPurchaseFlow first looks the product up and only then opens the store's sheet.
 * startConnection must have connected the client before launchPurchaseFlow, acknowledgePurchase or
 * restorePurchases are called, and its outcome is only logged, so callers cannot wait on it here.
 */
package gps.devineuf.billing;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one BillingClient (billing library 6). The screens set their listeners, then start and
 * end the connection with their own lifecycle.
 */
public class BillingManager {

    /**
     * Gets each store update, and also gets a null list with the lookup's result when
     * launchPurchaseFlow does not find the product, so implementations must accept null purchases.
     */
    public interface PurchaseListener {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface RestoreListener {
        void onPurchasesRestored(List<String> owned);
    }

    /**
     * Created lazily under getInstance's lock and kept for the life of the process.
     */
    private static BillingManager instance;

    private final BillingClient billingClient;
    /**
     * Only one screen at a time hears purchases: setting a listener replaces the last one, and
     * while it is null the updates are dropped.
     */
    private PurchaseListener purchaseListener;
    /**
     * Handed to every acknowledgePurchase call, so set it before acknowledging.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    private BillingManager(Context context) {
        // The billing library does not build a client without enablePendingPurchases; with it,
        // purchases may also arrive in the pending state.
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Read when the update arrives, not when the client was built, which is
                        // what lets later screens swap the listener in.
                        if (purchaseListener != null) {
                            purchaseListener.onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * Synchronized so two threads cannot build two clients; any context passed after the first
     * call is ignored.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to the calling activity.
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setAcknowledgeListener(AcknowledgePurchaseResponseListener acknowledgeListener) {
        this.acknowledgeListener = acknowledgeListener;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void startConnection() {
        // Returns at once; setup's response code and any later disconnection only reach the log.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("[new_billing]", "onBillingSetupFinished:" + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("[new_billing]", "onBillingServiceDisconnected");
            }
        });
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    // Purchases go to the purchase listener; a product the store does not list gets the query's result
    public void launchPurchaseFlow(final Activity activity, String productId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // An unknown product gives an empty list; the query's BillingResult is then passed
                // on as the purchase result with no purchases.
                if (productDetailsList.isEmpty()) {
                    if (purchaseListener != null) {
                        purchaseListener.onPurchasesUpdated(billingResult, null);
                    }
                    return;
                }
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                // Only the first details are used, since the query asked for a single product.
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0))
                        .build());
                // The outcome of the flow arrives later through the constructor's
                // PurchasesUpdatedListener, not from this call.
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params) {
        billingClient.acknowledgePurchase(params, acknowledgeListener);
    }

    // Reports which of productIds the user owns (purchased in-app products)
    public void restorePurchases(final List<String> productIds, final RestoreListener restoreListener) {
        // Only one-time products are queried, so subscriptions never appear among the owned.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // For productIds [a, b], a purchased purchase of [a] and a pending one of [b],
                // owned ends as [a].
                List<String> owned = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        for (String productId : purchase.getProducts()) {
                            if (productIds.contains(productId)) {
                                owned.add(productId);
                            }
                        }
                    }
                }
                // Called once per query, with an empty list when nothing matches.
                restoreListener.onPurchasesRestored(owned);
            }
        });
    }
}
