// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): an entitlement to a product; a cancelled one was refunded.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String m_Sku;
    private final boolean m_Canceled;

    public Receipt(String sku, boolean canceled) {
        m_Sku = sku;
        m_Canceled = canceled;
    }

    public String getSku() {
        return m_Sku;
    }

    public boolean isCanceled() {
        return m_Canceled;
    }
}
