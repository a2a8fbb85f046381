// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): one request, matched to its answer.
package com.amazon.device.iap.model;

public final class RequestId {
}
