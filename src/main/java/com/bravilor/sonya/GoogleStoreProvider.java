/*
 * Sells and restores one-time in-app products through the Play Billing client by turning its
 * asynchronous callbacks into blocking calls. Each public entry point first claims the single
 * operation slot through StartOperation, which shows a progress dialog and connects a fresh
 * BillingClient. Product-detail and owned-purchase queries then run on worker threads while the
 * caller waits on a latch. A purchase finishes later in onPurchasesUpdated, which filters the
 * purchases and hands them to a background thread that acknowledges and delivers them. The paths
 * shown end in FinishOperation or AbortOperation, which hide the dialog, drop the connection and
 * free the slot; the result holder classes turn a missing BillingResult into an ERROR result
 * instead of null.
 */
package com.bravilor.sonya;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravilor.util.Security;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Serves both as the store provider the app calls and as the purchases-updated listener:
 * BillingClient_Prepare registers m_Instance, so flow results from the store come back into
 * onPurchasesUpdated on this object.
 */
class GoogleStoreProvider implements BaseStoreProvider, PurchasesUpdatedListener {
    /**
     * The operation that currently owns the billing connection. NONE means idle, and
     * StartOperation refuses a new operation unless the slot is NONE.
     */
    public enum Operation {
        NONE,
        PURCHASE,
        RESTORE,
    }

    /**
     * Outcome of GetProductDetails. The no-argument constructor yields ERROR with null details,
     * which GetProductDetails returns when the client is not ready. An OK result can still carry
     * null details when no matching product came back.
     */
    public class ProductDetailsRequestResult {
        /**
         * These initializers are always replaced, because both constructors assign the fields; the
         * stored BillingResult is a fresh copy made by NewBillingResult.
         */
        private BillingResult billingResult = NewBillingResult_ERROR();
        private ProductDetails productDetails = null;

        public ProductDetailsRequestResult() {
            this(null, null);
        }
        public ProductDetailsRequestResult(BillingResult billingResult, ProductDetails productDetails) {
            this.billingResult = billingResult == null? NewBillingResult_ERROR() : NewBillingResult(billingResult);
            this.productDetails = productDetails;
        }
        public BillingResult getBillingResult() {return billingResult;}
        public ProductDetails getProductDetails() {return productDetails;}
    }

    /**
     * Outcome of GetPurchases. The constructor copies the given list into a new ArrayList, so
     * getPurchases returns an empty list, not null, when null was passed; a null BillingResult
     * becomes ERROR.
     */
    public class PurchasesRequestResult {
        private BillingResult billingResult = NewBillingResult_ERROR();
        private List<Purchase> purchases = null;

        public PurchasesRequestResult() {
            this(null, null);
        }
        public PurchasesRequestResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult == null? NewBillingResult_ERROR() : NewBillingResult(billingResult);
            this.purchases = new ArrayList<Purchase>();
            if (purchases != null) {
                for(Purchase p: purchases) {
                    this.purchases.add(p);
                }
            }
        }
        public BillingResult getBillingResult() {return billingResult;}
        public List<Purchase> getPurchases() {return purchases;}
    }

    /**
     * List type GetPurchases fills from the query callback; its constructor is private, so only
     * code inside GoogleStoreProvider creates instances.
     */
    public class PurchasesArrayList extends ArrayList<Purchase> {
        private PurchasesArrayList() {}
    }

    /**
     * Outcome of GetSkuDetails, the older SKU query that BeginPurchase uses when the
     * PRODUCT_DETAILS feature is not supported; it follows the same null-to-ERROR rule as
     * ProductDetailsRequestResult.
     */
    public class SkuDetailsRequestResult {
        private BillingResult billingResult = NewBillingResult_ERROR();
        private SkuDetails skuDetails = null;

        public SkuDetailsRequestResult() {
            this(null, null);
        }
        public SkuDetailsRequestResult(BillingResult billingResult, SkuDetails skuDetails) {
            this.billingResult = billingResult == null? NewBillingResult_ERROR() : NewBillingResult(billingResult);
            this.skuDetails = skuDetails;
        }
        public BillingResult getBillingResult() {return billingResult;}
        public SkuDetails getSkuDetails() {return skuDetails;}
    }

    /**
     * Log tag shared by every message this class writes.
     */
    static final String TAG = "Google Store";

    // Add licence key for Googel Play Store here:
    static final String STORE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlCl46OE8KF4/8U1lROjoQKZ8Dd7Dn+0CTjTRSE+64EJ/FcJmGIKM1zAeDf+/2tOYxKd+Ipsg28xwvdVsWrzSttoRWTevOUFSE9kEDPOryVO759Cfg31AEmm9W0z4JuiWnsVoboslVRnV7pCeaIWkI1rXiZlXmUYiBaue1X0wNs2eym0jaVfCCPqEZj5wVevlMRPcWAKs1twbw1hBe6FQkltCcNzNxRYVXZLSrQNnyh7UxQgIdWhHFHAGY4tUiDDIkM0b/kKgW1SaK/e0WOgi0oWhhIlsH4pXtqPeN/MWrlmNqj+aIT94GP8yI6ytZQ0SHDRAXXBjv5dP/4sTNGERAwIDAQAB";
    /**
     * Alternative keys for other package variants; SelectStoreKey decides which one verifies
     * signatures.
     */
    static final String STORE_PUBLIC_KEY_GIVE = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsSHrppuh4LQ4+dZ2tvf5+940a3ZtQy+yZyUbBKzt0lHXZ/Gi7/s4DoCVOCMHh1+OqnBmZXbmcYLBghBMl6f8tLZ+nJ14oljv+l3KkvvPcG5H4p1KFWxoPMqk9H6YuJ8gMgnNpswQJlCKRDZaiIip4dMIJlEMwED16/sSey8H7G57BZQjRKC7zBZrhnsKR+nQefW5ZGsZPMtfR4bJ16gvQJUhS2HXMBiKJGtOFRMz+wAk10verk1mIJc8z6n5wDMOBzHjsN9SRn41nkuyeaJBG+j9sUJ59WGC/OH6SlicIc+KjtvEX2QN8c3jLHm1KUJRkU6541md1vZGFrO9vie2BQIDAQAB";
    static final String STORE_PUBLIC_KEY_MOBOWL = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqJ/DrkdrtvC1tE4jPCQUgh6SXVbvdSbw5QVjj8A11B/eF3TUTQnzdWFfAA1mEdfLHLF+tI1mnjpH+mW9yWJc+db1y9byhAadXrG6gRTCfihOpgQiC6HLxRyxegXj00p0x59TClBIOH/yDePtZ6G+N6GHn1cqpSyznKf4LrWuCMHiZPOWiTjiXYFj9G7WodaMd39nd8CgTSU5rhE4kTSAbss7oEoBAfVyqfId7dG1gUecZe12DlPARi6mdB6f0/TH89js364uG8UdY12Ipigs/I3S/OTFti7RRXgGn9MXQKfceR2MiMFc8HXXcGBb29tDPPNqbdO0r+ww7xsDSBPlwQIDAQAB";
    /**
     * Picks the signature key from the running package name. For example, a name ending in
     * ".mobowl" gets STORE_PUBLIC_KEY_MOBOWL, and a name matching neither suffix gets
     * STORE_PUBLIC_KEY. MainActivity's instance must already exist.
     */
    private static String SelectStoreKey() {
        String packageName = MainActivity.GetInstance().getPackageName();
        if (packageName.endsWith(".giveaway.full"))
            return STORE_PUBLIC_KEY_GIVE;
        else if (packageName.endsWith(".mobowl"))
            return STORE_PUBLIC_KEY_MOBOWL;
        return STORE_PUBLIC_KEY;
    }

    /**
     * Set by the constructor and cleared by destroy. BillingClient_Prepare passes it as the
     * listener, so updates reach the most recently constructed provider.
     */
    protected static GoogleStoreProvider m_Instance;
    /**
     * Written on a worker thread in BillingClient_Prepare and read on caller and UI threads, hence
     * volatile. It is null whenever no operation holds a connection, because each operation
     * creates its own client and drops it when it finishes.
     */
    private volatile BillingClient m_BillingClient = null;
    /**
     * Read and written from the caller, UI and worker threads, so it is volatile; StartOperation
     * sets it and FinishOperation resets it to NONE.
     */
    private volatile Operation m_CurrentOperation = Operation.NONE;
    /**
     * True from just before launchBillingFlow until the flow's result has been handled.
     * onPurchasesUpdated ignores any callback that arrives while it is false.
     */
    private volatile boolean m_BillingFlowInProgress = false;
    /**
     * Product id from the latest BeginPurchase. onPurchasesUpdated accepts only purchases that
     * contain this id.
     */
    private String m_ProductId = null;

    public GoogleStoreProvider () {
        m_Instance = this;
    }

    /**
     * Blocks the calling thread until the store answers. An already acknowledged purchase returns
     * OK with no call, and a client that is not ready returns ERROR. Otherwise a worker thread
     * sends the acknowledgement and this method waits on the latch for the listener.
     */
    private BillingResult AcknowledgePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return NewBillingResult_OK();
        }

        if (!BillingClient_IsReady()) {
            return NewBillingResult_ERROR();
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result back. Starting it as
        // ERROR means an interrupted wait returns ERROR rather than null.
        final BillingResult[] result = { NewBillingResult_ERROR() };
        final String purchaseToken = purchase.getPurchaseToken();
        // The product ids are copied up front so the listener can log each id with the outcome.
        final List<String> skus = new ArrayList<String>();
        for(String sku: purchase.getProducts()) {
            skus.add(sku);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                result[0] = billingResult;
                                if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                                    for(String sku: skus)
                                    {
                                        Log.i(TAG, "onAcknowledgePurchaseResponse: Purchase acknowledged: " + sku);
                                    }
                                }
                                else {
                                    for(String sku: skus)
                                    {
                                        Log.e(TAG, "onAcknowledgePurchaseResponse: acknowledgePurchase failed: sku: \"" + sku + "\"; error: " + BillingResultToString(billingResult));
                                    }
                                }
                                // Counting down after storing result[0] guarantees that the thread
                                // returning from await below sees the stored result.
                                latch.countDown();
                            }
                        });
            }
        } ).start();
        try {
            latch.await();
        } catch (InterruptedException ie) {
            Log.e(TAG, "acknowledgePurchase: await interrupted");
        }
        // Returns a copy, so callers never hold the listener's own instance.
        return NewBillingResult(result[0]);
    }

    /**
     * Ends the connection and clears the field. It is a no-op when there is no client, so
     * FinishOperation and destroy may both call it.
     */
    private void BillingClient_Drop(){
        if (null == m_BillingClient) {
            return;
        }
        m_BillingClient.endConnection();
        m_BillingClient = null;
    }

    /**
     * Needs both a client object and the library's ready state; a client that is still connecting
     * or has disconnected counts as not ready.
     */
    private boolean BillingClient_IsReady(){
        return null != m_BillingClient && m_BillingClient.isReady();
    }

    /**
     * Creates and connects a new client, blocking until setup either finishes or reports a
     * disconnect. If a client already exists, it returns ERROR at once without reusing it. On
     * success the client is left in m_BillingClient for the rest of the operation.
     */
    private BillingResult BillingClient_Prepare(){
        // Guards billingResult between the connection callback thread and the waiting caller.
        final Object lock = new Object();
        final boolean[] work = { true };
        final BillingResult[] billingResult = { NewBillingResult_ERROR() };

        // A leftover client from an unfinished operation makes this call fail with ERROR.
        if (null != m_BillingClient) {
            return billingResult[0];
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Pending purchases are enabled, and this object is set as the listener so
                // launchBillingFlow results reach onPurchasesUpdated.
                m_BillingClient = BillingClient.newBuilder(MainActivity.GetInstance())
                        .setListener(m_Instance)
                        .enablePendingPurchases()
                        .build();

                m_BillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        synchronized (lock){
                            billingResult[0] = NewBillingResult_SERVICE_DISCONNECTED();
                        }
                        // Clearing the flag ends the polling loop below, whichever of the two
                        // callbacks fires.
                        work[0] = false;
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingSetupResult) {
                        synchronized (lock){
                            billingResult[0] = billingSetupResult;
                        }
                        work[0] = false;
                    }
                });
            }
        }).start();

        // Polls with zero-length sleeps until a connection callback has recorded its result; an
        // interrupt is only logged and the loop goes on.
        while (work[0]) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                Log.e(TAG, "startConnection: sleep interrupted");
            }
        }

        synchronized (lock) {
            // If setup reported OK but the client is not ready, the client is dropped and the code
            // becomes ERROR, so callers never see OK without a usable client. A non-OK code such
            // as SERVICE_DISCONNECTED is kept as it is.
            if (!BillingClient_IsReady()) {
                BillingClient_Drop();
                if (billingResult[0].getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    billingResult[0] = NewBillingResult_ERROR();
                }
            }
            Log.i(TAG, "startConnection: completed with response code: " + billingResult[0].getResponseCode());
            return NewBillingResult(billingResult[0]);
        }
    }

    /**
     * A null result counts as a failure.
     */
    private boolean BillingResultIsOk (BillingResult result) {
        return (null != result && BillingClient.BillingResponseCode.OK == result.getResponseCode());
    }

    /**
     * Formats a result for logs and alerts. For example, NewBillingResult_OK() gives "OK[0]
     * Success; Reason: Success". A null result is formatted as ERROR with no reason, and an empty
     * debug message adds no reason part.
     */
    private static String BillingResultToString(final BillingResult billingResult) {
        int responseCode = null == billingResult? BillingClient.BillingResponseCode.ERROR: billingResult.getResponseCode();
        String debugMessage = null == billingResult? null: billingResult.getDebugMessage();
        return (ResponseCodeToString(responseCode) +
                (null != debugMessage && !debugMessage.isEmpty()? ("; Reason: " + debugMessage): ""));
    }

    /**
     * Case-insensitive match against any product in the purchase. A null or empty id always gives
     * false, so onPurchasesUpdated accepts nothing if m_ProductId was never set.
     */
    private boolean CheckProductId(Purchase purchase, String productId){
        if (null != productId && !productId.isEmpty()) {
            for (String product : purchase.getProducts()) {
                if (product.equalsIgnoreCase(productId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only PURCHASED entries count; pending ones are skipped. A null or empty productId matches
     * any purchased entry. For example, a pending "a" and a purchased "B" checked for "b" give
     * true.
     */
    private boolean CheckPurchased(final List<Purchase> purchases, String productId){
        if (null != purchases && 0 < purchases.size()) {
            for (Purchase purchase : purchases) {
                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                    if (null == productId || productId.length() == 0) {
                        return true;
                    }
                    for (String product : purchase.getProducts()) {
                        if (product.equalsIgnoreCase(productId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Logs the failure, hides the dialog, and shows an alert unless the user canceled (a null
     * result still alerts as unknown). It then calls FinishOperation, which drops the client and
     * frees the operation slot.
     */
    private void AbortOperation(BillingResult errorCode, String logMsg){
        String errorCodeText = errorCode==null? "UnknownError": BillingResultToString(errorCode);
        Log.e(TAG, logMsg + ": Operation: " + m_CurrentOperation + "; Error: " + errorCodeText);
        HideProgressDialog();
        if (null == errorCode || BillingClient.BillingResponseCode.USER_CANCELED != errorCode.getResponseCode()) {
            ShowAlert(errorCode);
        }
        FinishOperation();
    }

    /**
     * Variant for failures without a BillingResult. It always alerts with the localized text for
     * errorCodeId, then frees the slot the same way.
     */
    private void AbortOperation(String errorCodeId, String logMsg){
        Log.e(TAG, logMsg + ": Operation: " + m_CurrentOperation + "; ErrorId: " + errorCodeId);
        HideProgressDialog();
        ShowAlert(errorCodeId);
        FinishOperation();
    }

    /**
     * Safe to call when idle, where it only logs. The client is dropped before the slot is reset,
     * so a StartOperation that follows does not find a leftover client in BillingClient_Prepare.
     */
    private void FinishOperation(){
        if (Operation.NONE == m_CurrentOperation) {
            Log.d(TAG, "FinishOperation: no operation in progress");
        }
        else {
            Log.i(TAG, "FinishOperation: " + m_CurrentOperation);
        }
        HideProgressDialog();
        BillingClient_Drop();
        m_CurrentOperation = Operation.NONE;
    }

    /**
     * Acknowledges each purchase on a new thread, because AcknowledgePurchase blocks. Acknowledged
     * purchases are delivered, and if none succeeds the last failure is shown. The flow flag and
     * operation are cleared only after every acknowledgement, so the client stays connected
     * meanwhile. For example, with two purchases where only the first is acknowledged, the success
     * alert appears and only the first purchase's products are delivered.
     */
    private void FinishSuccessfulBillingFlow(List<Purchase> purchases) {
        final List<Purchase> deferredPurchases = new ArrayList<Purchase>();
        for (Purchase purchase : purchases) {
            deferredPurchases.add(purchase);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Acknowledged purchases; only these are delivered to the store below.
                final List<Purchase> successfullPurchases = new ArrayList<Purchase>();
                BillingResult lastError = null;
                for (Purchase purchase : deferredPurchases) {
                    BillingResult result = AcknowledgePurchase(purchase);
                    if (BillingResultIsOk(result)) {
                        successfullPurchases.add(purchase);
                    }
                    else {
                        lastError = result;
                    }
                }

                if (successfullPurchases.isEmpty()) {
                    // When the input list is empty, lastError stays null and the alert falls back
                    // to the unknown-error text.
                    Log.e(TAG, "finishBillingFlow: failed to acknowledge purchase;" + (lastError == null? "": (" last error: " + BillingResultToString(lastError))));
                    ShowAlert(lastError);
                }
                else{
                    // The success alert is shown before delivery, so a delivery failure below is
                    // only logged.
                    ShowAlert("iab_msg_purchase_successfull");

                    for (Purchase purchase : successfullPurchases) {
                        for(String product : purchase.getProducts()) {
                            // Each product id in a purchase is delivered separately through the
                            // app store object.
                            if (MainActivity.GetInstance().GetStore().FinishPurchase(product, SBStore.PurchaseState.PURCHASED)) {
                                Log.i(TAG, "product delivered: " + product);
                            }
                            else {
                                Log.e(TAG, "can't deliver product: " + product);
                            }
                        }
                    }
                }
                m_BillingFlowInProgress = false;
                FinishOperation();
            }
        }).start();
    }

    /**
     * Rebuilds a result with the same code and debug message; a null input becomes ERROR.
     */
    private BillingResult NewBillingResult(BillingResult billingResult) {
        if (null == billingResult) {
            return NewBillingResult_ERROR();
        }
        return BillingResult.newBuilder().setResponseCode(billingResult.getResponseCode()).setDebugMessage(billingResult.getDebugMessage()).build();
    }

    /**
     * Fixed-result factories; their debug messages repeat the descriptions used by
     * ResponseCodeToString.
     */
    private BillingResult NewBillingResult_ERROR() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Fatal error during the API action").build();
    }

    private BillingResult NewBillingResult_ITEM_UNAVAILABLE() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Requested product is not available for purchase").build();
    }

    private BillingResult NewBillingResult_OK() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage("Success").build();
    }

    private BillingResult NewBillingResult_SERVICE_DISCONNECTED() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now").build();
    }

    /**
     * These overloads check only the response code. An OK result with no details or no purchases
     * still passes, which is why BeginPurchase checks the details separately.
     */
    private boolean RequestResultIsOk(ProductDetailsRequestResult requestResult) {
        return BillingResultIsOk(requestResult.getBillingResult());
    }

    private boolean RequestResultIsOk(PurchasesRequestResult requestResult) {
        return BillingResultIsOk(requestResult.getBillingResult());
    }

    private boolean RequestResultIsOk(SkuDetailsRequestResult requestResult) {
        return BillingResultIsOk(requestResult.getBillingResult());
    }

    /**
     * Produces "NAME[code] description"; an unlisted code such as 99 gives
     * "RESPONSECODE_INVALID[99] Invalid response".
     */
    private static String ResponseCodeToString(int responseCode) {
        String name = "RESPONSECODE_INVALID";
        String description = "Invalid response";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                name = "OK";
                description = "Success";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                name = "USER_CANCELED";
                description = "Transaction was canceled by the user";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                name = "SERVICE_UNAVAILABLE";
                description = "The service is currently unavailable";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                name = "BILLING_UNAVAILABLE";
                description = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                name = "ITEM_UNAVAILABLE";
                description = "Requested product is not available for purchase";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                name = "DEVELOPER_ERROR";
                description = "Invalid arguments provided to the API";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                name = "ERROR";
                description = "Fatal error during the API action";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                name = "ITEM_ALREADY_OWNED";
                description = "Failure to purchase since item is already owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                name = "ITEM_NOT_OWNED";
                description = "Failure to consume since item is not owned";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                name = "SERVICE_DISCONNECTED";
                description = "Play Store service is not connected now - potentially transient state";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                name = "FEATURE_NOT_SUPPORTED";
                description = "Requested feature is not supported by Play Store on the current device";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                name = "SERVICE_TIMEOUT";
                description = "The request has reached the maximum timeout before Google Play responds";
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                name = "NETWORK_ERROR";
                description = "A network error occurred during the operation";
                break;
            default:
                break;
        }
        return name + "[" + responseCode + "] " + description;
    }

    // Checks the purchase signature against the store key selected for this package.
    private boolean VerifySignature(Purchase purchase) {
        return Security.verifyPurchase(SelectStoreKey(), purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Maps a result to a localized alert text. ITEM_ALREADY_OWNED and SERVICE_UNAVAILABLE get
     * fixed messages; every other code, ERROR included, gets the generic failure text followed by
     * the formatted result. A null result reads "Unknown error".
     */
    private void ShowAlert(BillingResult billingResult ) {
        String msg = null;
        if (null == billingResult) {
            msg = GetString("iab_err_purchase_failed_with_descr") + " Unknown error";
        }
        else{
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.ERROR:
                    msg = GetString("iab_err_purchase_failed_with_descr") + " " + BillingResultToString(billingResult);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    msg = GetString("iab_err_already_purchased");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    msg = GetString("iab_err_connection");
                    break;
                default:
                    msg = GetString("iab_err_purchase_failed_with_descr") + " " + BillingResultToString(billingResult);
                    break;
            }
        }
        // Every alert from this class shares the iab_alert_title title.
        MainActivity.ShowAlert(GetString("iab_alert_title"), msg);
    }

    private void ShowAlert(String msgId) {
        MainActivity.ShowAlert(GetString("iab_alert_title"), GetString(msgId));
    }

    /**
     * The ids are resource names looked up by MainActivity, for example "iab_err_no_records".
     */
    private String GetString(String msgId) {
        return MainActivity.GetString(msgId);
    }

    private void ShowProgressDialog() {
        MainActivity.ShowProgressDialog(GetString("iab_progress_title"));
    }

    private void HideProgressDialog() {
        MainActivity.HideProgressDialog();
    }

    /**
     * Claims the operation slot before connecting; while busy it returns false without touching
     * the dialog. If connecting fails, AbortOperation frees the slot again, so a failed connection
     * does not block later attempts. On true the caller holds a ready client.
     */
    private boolean StartOperation (Operation newOperation) {
        if (Operation.NONE != m_CurrentOperation) {
            Log.d(TAG, "StartOperation: " + newOperation + " ignored; Another operation is already in progress: " + m_CurrentOperation);
            return false;
        }
        m_CurrentOperation = newOperation;

        Log.i(TAG, "StartOperation: " + newOperation);
        ShowProgressDialog();
        BillingResult result = BillingClient_Prepare();
        if (!BillingResultIsOk(result)) {
            AbortOperation(result, "startConnection");
            return false;
        }
        return true;
    }

    @Override
    public void BeginPurchase(String productId) {
        if (!StartOperation(Operation.PURCHASE)) {
            return;
        }
        // Stored before any query so onPurchasesUpdated can match the returned purchases against
        // it.
        m_ProductId = productId;

        ProductDetailsRequestResult productResult = null;
        SkuDetailsRequestResult skuResult = null;

        // Feature support decides both which query runs and how the flow parameters are built
        // below.
        boolean productSupported = m_BillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;

        // Get ProductDetails
        if (productSupported) {
            productResult = GetProductDetails(productId);
            if (!RequestResultIsOk(productResult)) {
                AbortOperation(productResult.getBillingResult(), "queryProductDetailsAsync");
                return;
            }
            // An OK answer can still have no matching INAPP product, which is reported as no
            // records.
            if (productResult.getProductDetails() == null) {
                AbortOperation("iab_err_no_records","queryProductDetailsAsync");
                return;
            }
        }
        else {
            // Get SkuDetails
            skuResult = GetSkuDetails(productId);
            if (!RequestResultIsOk(skuResult)) {
                AbortOperation(skuResult.getBillingResult(), "querySkuDetailsAsync");
                return;
            }
            if (skuResult.getSkuDetails() == null) {
                AbortOperation("iab_err_no_records","querySkuDetailsAsync");
                return;
            }
        }

        // Exactly one of these two is non-null, depending on productSupported.
        final SkuDetails skuDetailsToBuy = productSupported? null: skuResult.getSkuDetails();
        final ProductDetails productDetails = productSupported? productResult.getProductDetails(): null;

        // Get Purchases
        PurchasesRequestResult purchaseResult = GetPurchases();
        if (!RequestResultIsOk(purchaseResult)) {
            AbortOperation(purchaseResult.getBillingResult(), "queryPurchasesAsync");
            return;
        }

        // The dialog is hidden before the owned check; AbortOperation hides it again, which is
        // harmless.
        HideProgressDialog();

        // Check owned purchases
        if (CheckPurchased(purchaseResult.getPurchases(), productId)) {
            // Buying an item that is already owned would fail in the store, so the purchase is
            // stopped here with the same message that ITEM_ALREADY_OWNED gives.
            AbortOperation("iab_err_already_purchased","checkPurchases");
            return;
        }

        // Begin BillingFlow
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a single-product parameter list on the new path, or falls back to
                // SkuDetails on the old one.
                final ImmutableList<BillingFlowParams.ProductDetailsParams> productParamsList = productSupported? ImmutableList
                        .of(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
                        ): null;
                BillingFlowParams billingFlowParams = (productSupported?
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(productParamsList):
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsToBuy)).build();
                // Set before the launch so that any result arriving from this flow passes the
                // guard in onPurchasesUpdated.
                m_BillingFlowInProgress = true;
                // A non-OK code means the flow never started; otherwise the outcome arrives later
                // in onPurchasesUpdated.
                final BillingResult result = m_BillingClient.launchBillingFlow(MainActivity.GetInstance(), billingFlowParams);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    m_BillingFlowInProgress = false;
                    AbortOperation(result, "launchBillingFlow");
                }
            }
        });
    }

    @Override
    public void RestorePurchases() {
        if (!StartOperation(Operation.RESTORE)) {
            return;
        }

        PurchasesRequestResult purchaseResult = GetPurchases();
        if (!RequestResultIsOk(purchaseResult)) {
            AbortOperation(purchaseResult.getBillingResult(), "queryPurchasesAsync");
            return;
        }
        List<Purchase> purchases = purchaseResult.getPurchases();

        HideProgressDialog();

        // An OK query with no owned items ends as no records.
        if (null == purchases || 0 == purchases.size()) {
            AbortOperation("iab_err_no_records","checkPurchases");
            return;
        }
        int completedPurchases = 0;
        boolean signatureError = false;
        BillingResult lastError = null;
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped without counting as an error.
            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                if (VerifySignature(purchase) ) {
                    // Acknowledgement comes before delivery; a purchase whose acknowledgement
                    // fails is not delivered.
                    BillingResult result = AcknowledgePurchase(purchase);
                    if (BillingResultIsOk(result)) {
                        for(String product : purchase.getProducts()) {
                            if (MainActivity.GetInstance().GetStore().FinishPurchase(product, SBStore.PurchaseState.PURCHASED)) {
                                // Counts delivered product ids, not purchases. One purchase
                                // holding two products that are both delivered adds 2.
                                ++completedPurchases;
                                Log.i(TAG, "product delivered(restore): " + product);
                            }
                        }
                    }
                    else {
                        lastError = result;
                    }
                }else {
                    signatureError = true;
                }
            }
        }
        // Error priority is signature failure, then the last acknowledgement error, then no
        // records. For example, one bad signature together with one failed acknowledgement reports
        // iab_err_auth.
        if (1 > completedPurchases) {
            if (signatureError) {
                // Owned items failed signature verification.
                AbortOperation("iab_err_auth","checkPurchases");
            }
            else if(null != lastError) {
                AbortOperation(lastError, "checkPurchases");
            }
            else {
                AbortOperation("iab_err_no_records","checkPurchases");
            }
            return;
        }
        // Success ends quietly with no alert.
        FinishOperation();
    }

    /**
     * Drops any client and clears m_Instance. m_CurrentOperation is left unchanged.
     */
    public void destroy() {
        if (null == m_BillingClient) {
            Log.d(TAG, "BillingClient is not initialized");
        }
        BillingClient_Drop();
        m_Instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    /**
     * Blocking query for one INAPP product. The listener records the response and keeps the first
     * entry whose type is INAPP and whose id matches productID, ignoring case. A client that is
     * not ready gives the default ERROR result.
     */
    private ProductDetailsRequestResult GetProductDetails(final String productID) {
        if (!BillingClient_IsReady()){
            return new ProductDetailsRequestResult();
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final ProductDetails[] productDetails = { null };
        // Starts as null; if the wait is interrupted before the callback, the result constructor
        // turns this null into ERROR.
        final BillingResult[] result = { null };
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList
                        .of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productID)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        );

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                m_BillingClient.queryProductDetailsAsync(params,
                        new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                result[0] = billingResult;

                                // The switch only chooses how to log. Every response code is
                                // already kept in result[0], and codes not expected for this query
                                // are logged with Log.wtf.
                                switch (billingResult.getResponseCode()) {
                                    case BillingClient.BillingResponseCode.OK:
                                        Log.i(TAG, "onProductDetailsResponse: " + BillingResultToString(billingResult));
                                        if (productDetailsList != null &&  !productDetailsList.isEmpty()) {
                                            for (ProductDetails details: productDetailsList) {
                                                String sku = details.getProductId();
                                                String type = details.getProductType();
                                                if (!type.equalsIgnoreCase(BillingClient.ProductType.INAPP)) {
                                                    Log.e(TAG, "onProductDetailsResponse: wrong product type: " + type);
                                                }
                                                else if (sku.equalsIgnoreCase(productID)){
                                                    productDetails[0] = details;
                                                    // This break leaves the for loop, not the switch, so
                                                    // the first match wins and later entries are not
                                                    // checked.
                                                    break;
                                                }
                                                else {
                                                    Log.e(TAG, "onProductDetailsResponse: unknown product: " + sku);
                                                }
                                            }
                                        }
                                        else {
                                            Log.e(TAG, "onProductDetailsResponse: Found null or empty ProductDetails. " +
                                                    "Check to see if the PRODUCTs you requested are correctly " +
                                                    "published in the Google Play Console.");
                                        }
                                        break;
                                    case BillingClient.BillingResponseCode.USER_CANCELED:
                                        Log.i(TAG, "onProductDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                    case BillingClient.BillingResponseCode.ERROR:
                                        Log.e(TAG, "onProductDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                    case BillingClient.BillingResponseCode.NETWORK_ERROR:
                                        Log.e(TAG, "onProductDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                    default:
                                        Log.wtf(TAG, "onProductDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                }
                                // Counted down on every branch, so the waiting caller is always
                                // released once the callback runs.
                                latch.countDown();
                            }
                        }
                );
            }
        }).start();

        try {
            latch.await();
        } catch (InterruptedException ie) {
            Log.e(TAG, "onProductDetailsResponse: await interrupted");
        }
        return new ProductDetailsRequestResult(result[0], productDetails[0]);
    }

    /**
     * Blocking query for owned INAPP purchases. When the code is not OK, any purchases are dropped
     * and only the result is kept. An OK answer with no purchases leaves the list null, which the
     * result constructor turns into an empty list.
     */
    private PurchasesRequestResult GetPurchases() {
        if (!BillingClient_IsReady()){
            return new PurchasesRequestResult();
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // Filled only on an OK response that contains at least one purchase.
        final PurchasesArrayList[] purchasesList = { null };
        final BillingResult[] billingResult = { null };
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                                billingResult[0] = result;
                                if (BillingClient.BillingResponseCode.OK != result.getResponseCode()) {
                                    Log.e(TAG, "onQueryPurchasesResponse: " + BillingResultToString(result));
                                } else {
                                    Log.i(TAG, "onQueryPurchasesResponse: " + BillingResultToString(result));
                                    if (null != purchases && 0 < purchases.size()) {
                                        purchasesList[0] = new PurchasesArrayList();
                                        for (Purchase purchase : purchases) {
                                            purchasesList[0].add(purchase);
                                        }
                                    }
                                }
                                latch.countDown();
                            }
                        });
            }
        }).start();

        try {
            latch.await();
        } catch (InterruptedException ie) {
            Log.e(TAG, "onQueryPurchasesResponse: await interrupted");
        }

        // A null billingResult, after an interrupted wait, becomes ERROR here.
        return new PurchasesRequestResult(billingResult[0], purchasesList[0]);
    }

    /**
     * Same blocking pattern as GetProductDetails, using the older SKU query. It is used only when
     * PRODUCT_DETAILS is not supported.
     */
    private SkuDetailsRequestResult GetSkuDetails(final String productID) {
        if (!BillingClient_IsReady()){
            return new SkuDetailsRequestResult();
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final SkuDetails[] skuDetails = { null };
        final BillingResult[] result = { null };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<String> ();
                skuList.add(productID);

                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.ProductType.INAPP)
                        .build();

                m_BillingClient.querySkuDetailsAsync(params,
                        new SkuDetailsResponseListener() {
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                result[0] = billingResult;
                                // As in GetProductDetails, the switch only decides logging, and
                                // result[0] already holds the code.
                                switch (billingResult.getResponseCode()) {
                                    case BillingClient.BillingResponseCode.OK:
                                        Log.i(TAG, "onSkuDetailsResponse: " + BillingResultToString(billingResult));
                                        if (skuDetailsList != null &&  !skuDetailsList.isEmpty()) {
                                            for (SkuDetails details: skuDetailsList) {
                                                String sku = details.getSku();
                                                String type = details.getType();
                                                if (!type.equalsIgnoreCase(BillingClient.ProductType.INAPP)) {
                                                    Log.e(TAG, "onSkuDetailsResponse: wrong sku type: " + type);
                                                }
                                                else if (sku.equalsIgnoreCase(productID)){
                                                    skuDetails[0] = details;
                                                    // Leaves the for loop at the first matching INAPP
                                                    // SKU; the break below then leaves the switch.
                                                    break;
                                                }
                                                else {
                                                    Log.e(TAG, "onSkuDetailsResponse: unknown sku: " + sku);
                                                }
                                            }
                                        }
                                        else {
                                            Log.e(TAG, "onSkuDetailsResponse: Found null or empty SkuDetails. " +
                                                    "Check to see if the SKUs you requested are correctly " +
                                                    "published in the Google Play Console.");
                                        }
                                        break;
                                    case BillingClient.BillingResponseCode.USER_CANCELED:
                                        Log.i(TAG, "onSkuDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                    case BillingClient.BillingResponseCode.ERROR:
                                        Log.e(TAG, "onSkuDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                    case BillingClient.BillingResponseCode.NETWORK_ERROR:
                                        Log.e(TAG, "onSkuDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                    default:
                                        Log.wtf(TAG, "onSkuDetailsResponse: " + BillingResultToString(billingResult));
                                        break;
                                }
                                // Always reached after the switch, so the caller's await returns.
                                latch.countDown();
                            }
                        }
                );
            }
        }).start();

        try {
            latch.await();
        } catch (InterruptedException ie) {
            Log.e(TAG, "onSkuDetailsResponse: await interrupted");
        }
        return new SkuDetailsRequestResult(result[0], skuDetails[0]);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (null == m_BillingClient || Operation.PURCHASE != m_CurrentOperation || !m_BillingFlowInProgress) {
            Log.e(TAG, "onPurchasesUpdated: no purchase operation in progress");
            return;
        }
        HideProgressDialog();

        String errorCodeId;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:{
                errorCodeId = "iab_err_no_records";

                if (null != purchases && purchases.size() > 0) {
                    List<Purchase> deferredPurchases = new ArrayList<Purchase>();
                    boolean signatureError = false;
                    // A purchase is accepted only if it is PURCHASED, its signature verifies, and
                    // it contains m_ProductId. A verified purchase for another product is skipped
                    // without an error.
                    for (Purchase purchase : purchases) {
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                            if (VerifySignature(purchase)) {
                                if (CheckProductId(purchase, m_ProductId)) {
                                    deferredPurchases.add(purchase);
                                }
                            }
                            else {
                                signatureError = true;
                            }
                        }
                    }
                    if (!deferredPurchases.isEmpty()) {
                        // Returning here leaves the flow flag and operation open; the worker
                        // thread clears both after acknowledging.
                        FinishSuccessfulBillingFlow(deferredPurchases);
                        return;
                    }
                    else if (signatureError) {
                        // Reached only when nothing was accepted and at least one purchased entry
                        // failed verification.
                        errorCodeId = "iab_err_auth";
                        Log.e(TAG, "onPurchasesUpdated: invalid signature on purchase. Check to make sure your public key is correct.");
                    }
                    else{
                        Log.d(TAG, "onPurchasesUpdated: No valid Purchases from OK response!");
                    }
                }
                else {
                    Log.d(TAG, "onPurchasesUpdated:: Null Purchase List Returned from OK response!");
                }

                // Shows iab_err_no_records unless a signature failure switched it to iab_err_auth.
                ShowAlert(errorCodeId);
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // A cancellation by the user ends the operation without an alert.
                Log.i(TAG, "onPurchasesUpdated: " + BillingResultToString(billingResult));
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: " + BillingResultToString(billingResult));
                ShowAlert(billingResult);
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: " + BillingResultToString(billingResult));
                errorCodeId = "iab_err_already_purchased";
                ShowAlert(errorCodeId);
                break;

            default:
                Log.d(TAG, "onPurchasesUpdated: " + BillingResultToString(billingResult));
                ShowAlert(billingResult);
                break;
        }
        // Every path except the hand-off clears the flag and ends the operation, which drops the
        // client.
        m_BillingFlowInProgress = false;
        FinishOperation();
    }

    @Override
    public void onResume() {
    }
}
