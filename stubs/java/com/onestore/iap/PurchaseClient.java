// Stand-in for the OneStore in-app purchase client (a billing service, not rebuilt). Nothing is
// paid here: a purchase fails as unpaid and the user owns nothing, unless a test's own call put the
// product in paidProducts (the next purchase of it succeeds) or ownedProducts. Answers come later on
// the main thread, as the store's would.
package com.onestore.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PurchaseClient {

    /** The answer to one request. */
    public interface Listener {
        void onSuccess(List<String> productIds);

        void onCancel();

        void onError(String description);
    }

    /** Products that a purchase pays for: only a test adds to them. */
    public static final Set<String> paidProducts = new CopyOnWriteArraySet<String>();
    /** Products that the user owns: only a test, or a paid purchase, adds to them. */
    public static final Set<String> ownedProducts = new CopyOnWriteArraySet<String>();

    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context) {
    }

    public void purchase(Activity activity, final String productId, final Listener listener) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (!paidProducts.remove(productId)) {
                    listener.onError("Payment for " + productId + " was not completed.");
                    return;
                }
                ownedProducts.add(productId);
                listener.onSuccess(Collections.singletonList(productId));
            }
        });
    }

    public void queryPurchases(final Listener listener) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new ArrayList<String>(ownedProducts));
            }
        });
    }
}
