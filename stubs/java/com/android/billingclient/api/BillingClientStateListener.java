// Stand-in for Google Play Billing (a billing service, not rebuilt): the answer to startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
