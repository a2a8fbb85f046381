// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): its log.
package a1;

import android.util.Log;

public final class Logger {
    private Logger() {}

    /** level is "d", "i", "w" or "e". */
    public static void log(String level, String msg) {
        Log.println("e".equals(level) ? Log.ERROR : "w".equals(level) ? Log.WARN : "i".equals(level) ? Log.INFO : Log.DEBUG, "PurchasingService", msg);
    }
}
