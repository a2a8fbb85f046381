// Stand-in for Google Play Billing (a billing service, not rebuilt): the product type whose purchases are asked for.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private String m_ProductType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams m_Params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            m_Params.m_ProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return m_Params;
        }
    }
}
