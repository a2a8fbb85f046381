/*
 * Connects the Amazon in-app purchasing listener callbacks to SBStore. The constructor registers
 * this object and the application context on PurchasingHub.instance. BeginPurchase,
 * RestorePurchases, onResume and onUserDataResponse throw IllegalStateException while no listener
 * is registered, so construction must come first. Each purchase request id is mapped to its
 * product id so that the purchase response can be matched to a product, while purchase-update
 * responses carry a SKU per receipt. Every outcome ends in onPurchaseStateChange, which hands the
 * product id and state to FinishPurchase.
 */
package com.bravilor.sonya;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import a1.Logger;

import com.amazon.device.iap.PurchasingListener;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import q0.PurchasingHub;

public class AmazonStoreProvider implements PurchasingListener, BaseStoreProvider
{
    final static String TAG = "amazon_appstore";

    /**
     * Product ids of the purchase requests sent, keyed by their request ids.
     */
    final Map<RequestId, String> m_RequestIdToProductIdMap;

    public AmazonStoreProvider()
    {
        // Read by onPurchaseResponse; a response whose request id was never put here gives a null
        // product id.
        m_RequestIdToProductIdMap = new HashMap<RequestId, String>();

        Context ctx = MainActivity.GetInstance().getApplicationContext();

        // Register this provider as the purchasing listener.
        final PurchasingHub instance = PurchasingHub.instance;
        Logger.log("d", "PurchasingListener registered: " + this);
        Logger.log("d", "PurchasingListener Context: " + ctx);

        // Checked before anything is stored on the hub, so a failed construction leaves any
        // earlier listener and context in place.
        if (null == ctx)
        {
            throw new IllegalArgumentException("Neither PurchasingListener or its Context can be null");
        }
        instance.context = ctx.getApplicationContext();
        instance.listener = this;
    }

    /**
     * Left empty because purchase results reach this provider through the listener callbacks
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    //region [PurchasingListener]
    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
    }

    /**
     * The product is found through the request id that BeginPurchase recorded.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        // Any status other than SUCCESSFUL is reported as CANCELED, whatever the reason for the
        // failure.
        onPurchaseStateChange(purchaseResponse.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL
                ? SBStore.PurchaseState.PURCHASED : SBStore.PurchaseState.CANCELED,
                m_RequestIdToProductIdMap.get(purchaseResponse.getRequestId()));
    }

    /**
     * A successful response delivers each receipt's product, a cancelled receipt as REFUNDED; a
     * failed one shows the failure alert. The progress dialog is hidden either way.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        // Example: two receipts, one of them cancelled, give two FinishPurchase calls, REFUNDED
        // for the cancelled SKU and PURCHASED for the other; an empty receipt list gives none but
        // still hides the dialog.
        if (purchaseUpdatesResponse.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                onPurchaseStateChange(receipt.isCanceled() ? SBStore.PurchaseState.REFUNDED : SBStore.PurchaseState.PURCHASED, receipt.getSku());
            }
        } else {
            MainActivity.ShowAlert("Billing system", "Unable to complete your purchase");
        }
        MainActivity.HideProgressDialog();
    }
    //endregion

    /**
     * Android Activity onResume handler
     * Responsible for GetPurchaseUpdatesRequest
     */
    @Override
    public void onResume()
    {
        final PurchasingHub instance = PurchasingHub.instance;
        if (instance.listener == null)
        {
            throw new IllegalStateException("You must register a PurchasingListener before invoking this operation");
        }
        RequestId requestId = new RequestId();
        instance.handler.getPurchaseUpdates(requestId, false);
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse)
    {
        // Ignores the user data and sends the same purchase-update request as onResume, behind the
        // same listener check.
        final PurchasingHub instance = PurchasingHub.instance;
        if (instance.listener == null)
        {
            throw new IllegalStateException("You must register a PurchasingListener before invoking this operation");
        }
        RequestId requestId = new RequestId();
        instance.handler.getPurchaseUpdates(requestId, false);
    }

    @Override
    public void BeginPurchase(String product_id)
    {
        final PurchasingHub instance = PurchasingHub.instance;
        // Checked before the listener, so a null id throws IllegalArgumentException even when
        // nothing is registered.
        if (product_id == null)
        {
            throw new IllegalArgumentException("sku must not be null");
        }
        if (instance.listener == null)
        {
            throw new IllegalStateException("You must register a PurchasingListener before invoking this operation");
        }
        RequestId requestId = new RequestId();
        instance.handler.purchase(requestId, product_id);
        m_RequestIdToProductIdMap.put(requestId, product_id);
    }

    @Override
    public void RestorePurchases() {
        final PurchasingHub instance = PurchasingHub.instance;
        if (instance.listener == null)
        {
            throw new IllegalStateException("You must register a PurchasingListener before invoking this operation");
        }
        RequestId requestId = new RequestId();
        // Passes true here, where onResume and onUserDataResponse pass false.
        instance.handler.getPurchaseUpdates(requestId, true);
    }

    private void onPurchaseStateChange(SBStore.PurchaseState purchase_state, String product_id)
    {
        boolean ok = MainActivity.GetInstance().GetStore().FinishPurchase(product_id, purchase_state);

        // Only a failed PURCHASED delivery is logged; a false result for CANCELED or REFUNDED goes
        // unnoted.
        if (purchase_state == SBStore.PurchaseState.PURCHASED && !ok) {
            Log.e(TAG, "[store] can't deliver product: " + product_id);
        }
    }

    public void destroy() {
    }
}
