// Stand-in for Google Play Billing (a billing service, not rebuilt): a response code with its debug message.
package com.android.billingclient.api;

public final class BillingResult {
    private int m_ResponseCode;
    private String m_DebugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return m_ResponseCode;
    }

    public String getDebugMessage() {
        return m_DebugMessage;
    }

    public static final class Builder {
        private final BillingResult m_Result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            m_Result.m_ResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            m_Result.m_DebugMessage = debugMessage;
            return this;
        }

        /**
         * Play Billing builds a new result on each call; this returns the builder's own object.
         */
        public BillingResult build() {
            return m_Result;
        }
    }
}
