// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): the hub
// that holds the registered listener and sends requests. Answers come later on the main thread,
// through the listener. Nothing is paid here: a purchase fails and updates hold no receipts, unless
// a test's own call added one to the user's receipts.
package q0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

public final class PurchasingHub {
    public static final PurchasingHub instance = new PurchasingHub();

    public Context context;
    public PurchasingListener listener;
    public final RequestHandler handler = new RequestHandler();

    private PurchasingHub() {}

    public final class RequestHandler {
        /** The user's receipts: only a test adds to them. */
        public final List<Receipt> receipts = new ArrayList<Receipt>();

        public synchronized void purchase(RequestId requestId, String sku) {
            boolean owned = false;
            for (Receipt receipt : receipts) {
                owned |= receipt.getSku().equals(sku) && !receipt.isCanceled();
            }
            final PurchaseResponse response = new PurchaseResponse(requestId,
                    owned ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED);
            answer(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseResponse(response);
                }
            });
        }

        public synchronized void getPurchaseUpdates(RequestId requestId, boolean reset) {
            final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(receipts));
            answer(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseUpdatesResponse(response);
                }
            });
        }

        private void answer(Runnable delivery) {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
