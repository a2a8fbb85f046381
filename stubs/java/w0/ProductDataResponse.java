// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): a product data answer (never requested here).
package w0;

public final class ProductDataResponse {
}
