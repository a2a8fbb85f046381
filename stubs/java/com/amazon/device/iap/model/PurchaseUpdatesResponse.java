// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): the answer to a purchase updates request: the receipts of the user.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus m_Status;
    private final List<Receipt> m_Receipts;

    public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts) {
        m_Status = status;
        m_Receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return m_Status;
    }

    public List<Receipt> getReceipts() {
        return m_Receipts;
    }
}
