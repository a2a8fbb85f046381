// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): the answers to its requests.
package p0;

import w0.ProductDataResponse;
import w0.PurchaseResponse;
import w0.PurchaseUpdatesResponse;
import w0.UserDataResponse;

public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse productDataResponse);

    void onPurchaseResponse(PurchaseResponse purchaseResponse);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);

    void onUserDataResponse(UserDataResponse userDataResponse);
}
