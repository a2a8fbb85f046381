// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): the answer to a purchase request.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestId m_RequestId;
    private final RequestStatus m_Status;

    public PurchaseResponse(RequestId requestId, RequestStatus status) {
        m_RequestId = requestId;
        m_Status = status;
    }

    public RequestId getRequestId() {
        return m_RequestId;
    }

    public RequestStatus getRequestStatus() {
        return m_Status;
    }
}
