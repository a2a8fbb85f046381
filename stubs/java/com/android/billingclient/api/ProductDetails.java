// Stand-in for Google Play Billing (a billing service, not rebuilt): a product that the store sells.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String m_ProductId;
    private final String m_ProductType;

    ProductDetails(String productId, String productType) {
        m_ProductId = productId;
        m_ProductType = productType;
    }

    public String getProductId() {
        return m_ProductId;
    }

    public String getProductType() {
        return m_ProductType;
    }
}
