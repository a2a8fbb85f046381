/*
 * Simulates store purchases with yes/no dialogs. BeginPurchase and RestorePurchases each show a
 * dialog on the UI thread, and the button chosen is reported through SBStore.FinishPurchase as
 * PURCHASED or CANCELED. Purchases report the id last passed to BeginPurchase, and restores report
 * the package name. The lifecycle methods do nothing.
 */
package com.bravilor.sonya;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

// Dummy Store Provider needed for OEM builds that do not use any store.
// This Store Provider allows simulating purchase/restore process.
class SBDummyStoreProvider implements BaseStoreProvider
{
    /**
     * Product id reported by restores; it is set once to the package name.
     */
    String m_ProductId;
    /**
     * Product id reported by the purchase dialog; it starts as the package name and is replaced by
     * each BeginPurchase.
     */
    String m_PurchaseId;

    public SBDummyStoreProvider() {
        m_PurchaseId = m_ProductId = MainActivity.GetInstance().getPackageName();
    }

    private void ShowDialog(final String title, final String text,
            final String yesBtnText, final String noBtnText,
            final DialogInterface.OnClickListener listener)
    {
        // Dialogs must be built and shown on the UI thread, so the work is posted there and this
        // method returns before the dialog appears.
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.GetInstance());
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(text);
                // One listener serves both buttons and tells them apart by its which argument.
                alertDialogBuilder.setPositiveButton(yesBtnText, listener);
                alertDialogBuilder.setNegativeButton(noBtnText, listener);
                alertDialogBuilder.create().show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
    }

    private DialogInterface.OnClickListener purchaseDialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // m_PurchaseId is read at click time, so if BeginPurchase runs again before the click,
            // the later product id is reported. Closing the dialog without pressing a button calls
            // no FinishPurchase.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    Log.d("[SBDummyStoreProvider]", "FinishPurchase PURCHASED");
                    MainActivity.GetInstance().GetStore().FinishPurchase(
                            m_PurchaseId, SBStore.PurchaseState.PURCHASED);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    Log.d("[SBDummyStoreProvider]", "FinishPurchase CANCELED");
                    MainActivity.GetInstance().GetStore().FinishPurchase(
                            m_PurchaseId, SBStore.PurchaseState.CANCELED);
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener restoreDialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Restores always report the package name, whatever was bought.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    Log.d("[SBDummyStoreProvider]", "FinishRestore PURCHASED");
                    MainActivity.GetInstance().GetStore().FinishPurchase(
                            m_ProductId, SBStore.PurchaseState.PURCHASED);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    Log.d("[SBDummyStoreProvider]", "FinishRestore CANCELED");
                    MainActivity.GetInstance().GetStore().FinishPurchase(
                            m_ProductId, SBStore.PurchaseState.CANCELED);
                    break;
            }
        }
    };

    @Override
    public void BeginPurchase(String product_id) {
        // Stored before the dialog shows so that the click handler can report it.
        m_PurchaseId = product_id;
        ShowDialog("SBDummyStoreProvider", "Begin purchase: " + product_id,
                "Buy", "Cancel", purchaseDialogClickListener);
    }

    @Override
    public void RestorePurchases() {
        ShowDialog("SBDummyStoreProvider", "Restore purchase", "Restore", "Cancel", restoreDialogClickListener);
    }
}
