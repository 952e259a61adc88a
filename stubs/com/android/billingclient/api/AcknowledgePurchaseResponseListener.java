// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of the Google Play billing library
// (version 6): not that library, only the members that the app calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
