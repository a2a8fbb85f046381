// Stand-in for the Facebook client (a sign-in service, not rebuilt): its debug log.
package com.bravilor.facebook;

import android.util.Log;

public final class Util {
    private Util() {}

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }
}
