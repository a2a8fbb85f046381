/*
 * Tests the Google Play provider and the signature check. An unpaid or unverifiable purchase
 * delivers nothing, a product already owned is refused for a new purchase, and a second operation
 * while one runs is ignored. Security.verifyPurchase accepts only the exact signed JSON with its
 * own key. The billing client's static purchase fields are cleared after each test so one test's
 * purchases don't reach the next.
 */
package com.bravilor.sonya;

import static org.junit.Assert.*;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravilor.util.Security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GoogleStoreProviderTest extends AppHarness {
    static final String JSON = "{\"productIds\":[\"gems\"],\"purchaseToken\":\"t1\",\"purchaseState\":0}";

    @After
    public void emptyTheStore() {
        BillingClient.ownedPurchases.clear();
        BillingClient.paidPurchase = null;
    }

    static Purchase purchaseSignedByAnotherKey() throws Exception {
        // The signature was not made with the app's key, which is what makes verification of this
        // purchase fail in the tests below.
        return new Purchase(JSON, Base64.encodeToString(new byte[256], Base64.NO_WRAP));
    }

    @Test
    public void unpaidPurchaseDeliversNothingAndEndsTheOperation() throws Exception {
        final MainActivity activity = start();
        onGameThread(() -> activity.GetStore().BeginPurchase("gems"));
        // The flow was launched and the user did not pay.
        assertTrue(ShadowLog.getLogsForTag(GoogleStoreProvider.TAG).stream().anyMatch(
                log -> log.msg.equals("onPurchasesUpdated: USER_CANCELED[1] Transaction was canceled by the user")));
        // The last dialog shown is still the progress dialog: no alert.
        assertEquals(MainActivity.GetString("iab_progress_title"), alertMessage());
        assertFalse(alert().isShowing());
        // Only the startup permission call reached the game, so no StoreEndPurchase was sent for
        // the unpaid purchase.
        assertEquals(1, game().size());
        // The operation is back to NONE, which is why the restore that follows is accepted and
        // reports no records.
        assertSame(GoogleStoreProvider.Operation.NONE, operation(activity));
        activity.GetStore().RestorePurchases();
        assertEquals(MainActivity.GetString("iab_err_no_records"), alertMessage());
    }

    @Test
    public void paidPurchaseThatFailsVerificationIsNotDelivered() throws Exception {
        final MainActivity activity = start();
        BillingClient.paidPurchase = purchaseSignedByAnotherKey();
        onGameThread(() -> activity.GetStore().BeginPurchase("gems"));
        // Failed verification shows the auth error alert instead of delivering, and the game hears
        // nothing more.
        assertEquals(MainActivity.GetString("iab_err_auth"), alertMessage());
        assertEquals(1, game().size());
    }

    @Test
    public void restoreOfAnOwnedPurchaseThatFailsVerification() throws Exception {
        MainActivity activity = start();
        BillingClient.ownedPurchases.add(purchaseSignedByAnotherKey());
        activity.GetStore().RestorePurchases();
        assertEquals(MainActivity.GetString("iab_err_auth"), alertMessage());
        assertEquals(1, game().size());
    }

    @Test
    public void alreadyOwnedProductIsNotBoughtAgain() throws Exception {
        MainActivity activity = start();
        BillingClient.ownedPurchases.add(purchaseSignedByAnotherKey());
        // The owned purchase lists "gems" while this asks for "GEMS"; the test expects the
        // already-purchased alert all the same.
        activity.GetStore().BeginPurchase("GEMS");
        assertEquals(MainActivity.GetString("iab_err_already_purchased"), alertMessage());
    }

    @Test
    public void secondOperationWhileOneRunsIsIgnored() {
        MainActivity activity = start();
        activity.GetStore().BeginPurchase("gems");
        // Restore is called while the purchase is still pending: the operation stays PURCHASE and
        // the progress dialog remains the latest dialog shown.
        activity.GetStore().RestorePurchases();
        assertSame(GoogleStoreProvider.Operation.PURCHASE, operation(activity));
        assertEquals(MainActivity.GetString("iab_progress_title"), alertMessage());
    }

    static GoogleStoreProvider.Operation operation(MainActivity activity) {
        // Reads the provider's private operation field, which tells which request is in flight.
        return org.robolectric.util.ReflectionHelpers.getField(provider(activity), "m_CurrentOperation");
    }

    @Test
    public void signatureVerifiesOnlyForTheSignedJsonAndAGoodKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(JSON.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        // The key and signature are freshly generated with SHA1withRSA over the same JSON,
        // matching what verifyPurchase checks.
        assertTrue(Security.verifyPurchase(key, JSON, signature));
        // A changed token, a key that isn't valid X.509 data, and an empty signature each give
        // false rather than throwing.
        assertFalse(Security.verifyPurchase(key, JSON.replace("t1", "t2"), signature));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", JSON, signature));
        assertFalse(Security.verifyPurchase(key, JSON, ""));
    }
}
