// Stand-in for Google Play Billing (a billing service, not rebuilt): the SKUs of one type to look up.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private List<String> m_Skus;
    private String m_Type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return m_Skus;
    }

    public String getSkuType() {
        return m_Type;
    }

    public static final class Builder {
        private final SkuDetailsParams m_Params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            m_Params.m_Skus = skus;
            return this;
        }

        public Builder setType(String type) {
            m_Params.m_Type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return m_Params;
        }
    }
}
