// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener of the Google Play billing library
// (version 6): not that library, only the members that the app calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
