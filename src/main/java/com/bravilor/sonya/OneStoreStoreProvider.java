/*
 * Connects the game's store calls to the OneStore purchase client. BeginPurchase and
 * RestorePurchases each show the progress dialog, then hand the client a Request listener. The
 * product ids the client returns are delivered through the app store's FinishPurchase. The Request
 * base hides the dialog on cancel and error, and an error also shows an alert with the client's
 * description. Each success handler hides the dialog itself before alerting and delivering, and
 * onResume, onActivityResult and destroy do nothing here.
 */
package com.bravilor.sonya;

import android.content.Intent;
import android.util.Log;

import com.onestore.iap.PurchaseClient;

import java.util.List;

/**
 * Store provider for OneStore builds. Purchases and restores go through the OneStore client, with
 * the progress dialog shown until its answer arrives.
 */
class OneStoreStoreProvider implements BaseStoreProvider {
    static final String TAG = "OneStore";

    private final PurchaseClient m_PurchaseClient;

    public OneStoreStoreProvider() {
        // The client is built once, against the activity instance that exists when the provider is
        // made.
        m_PurchaseClient = new PurchaseClient(MainActivity.GetInstance());
    }

    /**
     * Hides the progress dialog on every answer; a failure shows its description and a cancel
     * ends the request without a message.
     */
    private abstract class Request implements PurchaseClient.Listener {
        @Override
        public void onCancel() {
            MainActivity.HideProgressDialog();
        }

        @Override
        public void onError(String description) {
            Log.e(TAG, "request failed: " + description);
            MainActivity.HideProgressDialog();
            ShowAlert(GetString("onestore_iap_err_purchase_failed_with_descr") + " " + description);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void BeginPurchase(final String product_id) {
        MainActivity.ShowProgressDialog(GetString("onestore_iap_progress_title"));
        m_PurchaseClient.purchase(MainActivity.GetInstance(), product_id, new Request() {
            @Override
            public void onSuccess(List<String> product_ids) {
                MainActivity.HideProgressDialog();
                ShowAlert(GetString("onestore_iap_msg_purchase_successfull"));
                // Delivery follows the success alert, so a product that can't be finished is only
                // logged and doesn't change what the user was told.
                Deliver(product_ids);
            }

            @Override
            public void onCancel() {
                // super hides the dialog. The explicit CANCELED report lets the game end the
                // pending purchase, which a cancelled restore does not send because nothing is
                // pending.
                super.onCancel();
                MainActivity.GetInstance().GetStore().FinishPurchase(product_id, SBStore.PurchaseState.CANCELED);
            }
        });
    }

    @Override
    public void RestorePurchases() {
        MainActivity.ShowProgressDialog(GetString("onestore_iap_progress_title"));
        m_PurchaseClient.queryPurchases(new Request() {
            @Override
            public void onSuccess(List<String> product_ids) {
                MainActivity.HideProgressDialog();
                // An empty list is told apart from a success so the user learns nothing is owned,
                // and nothing is delivered then.
                if (product_ids.isEmpty()) {
                    ShowAlert(GetString("onestore_iap_err_no_records"));
                    return;
                }
                ShowAlert(GetString("onestore_iap_msg_restore_successfull"));
                Deliver(product_ids);
            }
        });
    }

    @Override
    public void destroy() {
    }

    private void Deliver(List<String> product_ids) {
        for (String product_id : product_ids) {
            // Each id is finished on its own; a refused one is logged and the loop goes on with
            // the rest.
            if (!MainActivity.GetInstance().GetStore().FinishPurchase(product_id, SBStore.PurchaseState.PURCHASED)) {
                Log.e(TAG, "can't deliver product: " + product_id);
            }
        }
    }

    private void ShowAlert(String msg) {
        MainActivity.ShowAlert(GetString("onestore_iap_alert_title"), msg);
    }

    private String GetString(String msgId) {
        return MainActivity.GetString(msgId);
    }
}
