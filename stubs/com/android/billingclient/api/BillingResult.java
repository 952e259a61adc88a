// Stand-in for com.android.billingclient.api.BillingResult of the Google Play billing library
// (version 6): not that library, only the members that the app calls.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
