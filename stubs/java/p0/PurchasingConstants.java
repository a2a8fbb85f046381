// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): the client's version.
package p0;

public final class PurchasingConstants {
    public static final int VERSION = 2;

    private PurchasingConstants() {}
}
