// Stand-in for com.android.billingclient.api.ProductDetails of the Google Play billing library
// (version 6): not that library, only the members that the app calls.
package com.android.billingclient.api;

public class ProductDetails {

    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
