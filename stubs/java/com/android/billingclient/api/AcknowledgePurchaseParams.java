// Stand-in for Google Play Billing (a billing service, not rebuilt): the purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String m_PurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams m_Params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            m_Params.m_PurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return m_Params;
        }
    }
}
