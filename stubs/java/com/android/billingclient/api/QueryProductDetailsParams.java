// Stand-in for Google Play Billing (a billing service, not rebuilt): the products to look up.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    private List<Product> m_Products;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<Product> getProductList() {
        return m_Products;
    }

    public static final class Builder {
        private final QueryProductDetailsParams m_Params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            m_Params.m_Products = products;
            return this;
        }

        /**
         * Play Billing throws here on an empty or mixed-type list; this accepts any list, even
         * null.
         */
        public QueryProductDetailsParams build() {
            return m_Params;
        }
    }

    public static final class Product {
        private String m_ProductId;
        private String m_ProductType;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getProductId() {
            return m_ProductId;
        }

        public String getProductType() {
            return m_ProductType;
        }

        public static final class Builder {
            private final Product m_Product = new Product();

            public Builder setProductId(String productId) {
                m_Product.m_ProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                m_Product.m_ProductType = productType;
                return this;
            }

            /**
             * Play Billing throws here without an id or a type; this does not.
             */
            public Product build() {
                return m_Product;
            }
        }
    }
}
