// Stand-in for Google Play Billing (a billing service, not rebuilt): a product that the store sells, as the older SKU query gives it.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String m_Sku;
    private final String m_Type;

    SkuDetails(String sku, String type) {
        m_Sku = sku;
        m_Type = type;
    }

    public String getSku() {
        return m_Sku;
    }

    public String getType() {
        return m_Type;
    }
}
