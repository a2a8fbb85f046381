// Stand-in for Google Play Billing (a billing service, not rebuilt): a store where nothing is paid.
// The connection succeeds and the product details are found for every product asked for. The
// user owns only ownedPurchases, and a launched purchase flow ends with the user not paying unless
// paidPurchase is set: only a test sets either. Connection and query answers come on the calling
// thread; the purchase flow answers later on the main thread, as the store's screen would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {}
    }

    public static final class FeatureType {
        /** The feature that product details queries need. */
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {}
    }

    /** The purchases that the user owns: only a test adds to them. */
    public static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<Purchase>();
    /** What the next purchase flow pays for: null, the user does not pay, unless a test sets it. */
    public static volatile Purchase paidPurchase;

    private final PurchasesUpdatedListener m_Listener;
    private volatile boolean m_Ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        m_Listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener m_Listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_Listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(m_Listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        m_Ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        m_Ready = false;
    }

    public boolean isReady() {
        return m_Ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<Purchase>(ownedPurchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!m_Ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final Purchase paid = paidPurchase;
        paidPurchase = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid == null) {
                    m_Listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                ownedPurchases.add(paid);
                m_Listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(paid));
            }
        });
        return result(BillingResponseCode.OK);
    }
}
