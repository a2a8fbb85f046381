/*
 * Picks one store provider from the package name and forwards lifecycle, purchase and restore
 * calls to it. Providers report results back through FinishPurchase, which passes the product id
 * and the ordinal of the state to native StoreEndPurchase.
 */
package com.bravilor.sonya;

import android.content.Intent;
import android.util.Log;

class SBStore {
    private BaseStoreProvider m_StoreProvider;

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
    }

    public SBStore() {
        String package_name = MainActivity.GetInstance().getPackageName();
        // Checked in this order: "x.oem.full" gets the dummy provider, "x.mobowl.onestore" gets
        // OneStoreStoreProvider, any other name containing ".amzn" gets the Amazon one, and
        // everything else gets Google.
        if (package_name.endsWith(".oem.full")) {
            // This is a oem build, use dummy store provider
            m_StoreProvider = new SBDummyStoreProvider();
            Log.d("[STORE]", "Disabled; using DummyStoreProvider.");
          } else if (package_name.endsWith(".mobowl.onestore")) {
            m_StoreProvider = new OneStoreStoreProvider();
            Log.d("[STORE]", "using OneStore StoreProvider.");
        }
      else {
            if (package_name.contains(".amzn")) {
                m_StoreProvider = new AmazonStoreProvider();
            } else {
                m_StoreProvider = new GoogleStoreProvider();
            }
        }
    }

    public void DestroyStore() {
        m_StoreProvider.destroy();
    }

    public void onResume() {
        if (m_StoreProvider != null) {
            m_StoreProvider.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_StoreProvider.onActivityResult(requestCode, resultCode, data);
    }

    public void BeginPurchase(String product_id) {
        m_StoreProvider.BeginPurchase(product_id);
    }

    public void RestorePurchases() {
        m_StoreProvider.RestorePurchases();
    }

    public boolean FinishPurchase(String product_id, PurchaseState purchase_state) {
        // The ordinal is what native code receives: PURCHASED 0, CANCELED 1, REFUNDED 2, so
        // reordering the enum changes what each value means.
        return StoreEndPurchase(product_id, purchase_state.ordinal());
    }

    public static native boolean StoreEndPurchase(String product_id, int purchase_state);
}
