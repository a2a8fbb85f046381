// Stand-in for Google Play Billing (a billing service, not rebuilt): the answer to one kind of request.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
