/*
 * Tests the dummy, Amazon and OneStore store providers, each chosen by package name, by reading
 * StoreEndPurchase calls from the game's log. State 0 follows a delivered purchase and 1 a cancel.
 * State 2 follows the Amazon receipt built with true. After each test the receipt list and the
 * OneStore paid and owned product lists are cleared so nothing carries over.
 */
package com.bravilor.sonya;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.onestore.iap.PurchaseClient;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import q0.PurchasingHub;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

public class StoresTest extends AppHarness {

    @After
    public void emptyTheStores() {
        PurchasingHub.instance.handler.receipts.clear();
        PurchaseClient.paidProducts.clear();
        PurchaseClient.ownedProducts.clear();
    }

    @Test
    public void dummyStoreReportsWhatTheDialogsAnswer() {
        MainActivity activity = start("com.bravilor.sonya.oem.full");
        activity.GetStore().BeginPurchase("gems");
        assertEquals("Begin purchase: gems", alertMessage());
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        activity.GetStore().BeginPurchase("coins");
        click(alert(), AlertDialog.BUTTON_NEGATIVE);
        activity.GetStore().RestorePurchases();
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        // Positive answers deliver with 0 and negative ones cancel with 1; a restore reports the
        // package name as the product id.
        assertEquals("[StoreEndPurchase(gems, 0), StoreEndPurchase(coins, 1), StoreEndPurchase(com.bravilor.sonya.oem.full, 0)]",
                game().subList(1, 4).toString());
    }

    @Test
    public void amazonUnpaidPurchaseIsCanceled() {
        MainActivity activity = start("com.bravilor.sonya.amzn");
        assertTrue(provider(activity) instanceof AmazonStoreProvider);
        activity.GetStore().BeginPurchase("gems");
        idle();
        // An unpaid Amazon purchase ends with state 1 and shows no alert.
        assertEquals("[nativeNotifyPermissionsRequestResult(true), StoreEndPurchase(gems, 1)]", game().toString());
        assertNull(alert());
    }

    @Test
    public void amazonReceiptsAreDeliveredOnResumeAndRestore() {
        PurchasingHub.instance.handler.receipts.add(new Receipt("gems", false));
        PurchasingHub.instance.handler.receipts.add(new Receipt("coins", true));
        start("com.bravilor.sonya.amzn");
        // Receipts already held by the handler are delivered during start, before any store call
        // from the game.
        assertEquals("[nativeNotifyPermissionsRequestResult(true), StoreEndPurchase(gems, 0), StoreEndPurchase(coins, 2)]", game().toString());
        MainActivity.GetInstance().GetStore().RestorePurchases();
        MainActivity.GetInstance().GetStore().BeginPurchase("gems");
        idle();
        // Restore delivers both receipts again, and buying gems delivers it once more, all without
        // an alert.
        assertEquals("[StoreEndPurchase(gems, 0), StoreEndPurchase(coins, 2), StoreEndPurchase(gems, 0)]", game().subList(3, 6).toString());
        assertNull(alert());
    }

    @Test
    public void amazonFailedUpdatesShowTheAlert() {
        start("com.bravilor.sonya.amzn");
        PurchasingHub.instance.listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED, Collections.<Receipt>emptyList()));
        // A failed updates response shows the general purchase failure text.
        assertEquals("Unable to complete your purchase", alertMessage());
    }

    @Test
    public void oneStoreUnpaidPurchaseDeliversNothing() {
        MainActivity activity = start("com.bravilor.sonya.mobowl.onestore");
        activity.GetStore().BeginPurchase("gems");
        // An unpaid purchase goes to onError. The alert joins the failure text with the client's
        // description, the progress dialog is gone, and the game gets no StoreEndPurchase.
        assertEquals(MainActivity.GetString("onestore_iap_err_purchase_failed_with_descr") + " Payment for gems was not completed.", alertMessage());
        assertNull(activity.m_ProgressDialog);
        assertEquals(1, game().size());
    }

    @Test
    public void oneStorePaidPurchaseIsDelivered() {
        MainActivity activity = start("com.bravilor.sonya.mobowl.onestore");
        PurchaseClient.paidProducts.add("gems");
        activity.GetStore().BeginPurchase("gems");
        assertEquals(MainActivity.GetString("onestore_iap_msg_purchase_successfull"), alertMessage());
        // A paid purchase shows the success alert and reaches the game with state 0.
        assertEquals("StoreEndPurchase(gems, 0)", game().get(1));
    }

    @Test
    public void oneStoreRestoreDeliversWhatIsOwned() {
        MainActivity activity = start("com.bravilor.sonya.mobowl.onestore");
        activity.GetStore().RestorePurchases();
        // An empty owned list gives the no-records alert and delivers nothing; once gems is owned,
        // restore delivers it with state 0.
        assertEquals(MainActivity.GetString("onestore_iap_err_no_records"), alertMessage());
        PurchaseClient.ownedProducts.add("gems");
        activity.GetStore().RestorePurchases();
        assertEquals(MainActivity.GetString("onestore_iap_msg_restore_successfull"), alertMessage());
        assertEquals("[nativeNotifyPermissionsRequestResult(true), StoreEndPurchase(gems, 0)]", game().toString());
    }

    @Test
    public void destroyStoreDestroysTheGoogleProvider() {
        MainActivity activity = start();
        assertNotNull(GoogleStoreProvider.m_Instance);
        activity.GetStore().DestroyStore();
        // DestroyStore clears the Google provider's static instance.
        assertNull(GoogleStoreProvider.m_Instance);
    }
}
