// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): one request, matched to its answer.
package w0;

public final class RequestId {
}
