// Stand-in for Google Play Billing (a billing service, not rebuilt): what a purchase flow sells.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> m_ProductDetailsParamsList;
    private SkuDetails m_SkuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams m_Params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            m_Params.m_ProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            m_Params.m_SkuDetails = skuDetails;
            return this;
        }

        /**
         * Play Billing's build throws when neither product nor SKU details were set; this accepts
         * empty params.
         */
        public BillingFlowParams build() {
            return m_Params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails m_ProductDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams m_Params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                m_Params.m_ProductDetails = productDetails;
                return this;
            }

            /**
             * Play Billing throws here without product details; this does not.
             */
            public ProductDetailsParams build() {
                return m_Params;
            }
        }
    }
}
