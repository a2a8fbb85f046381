// Stand-in for Google's licensing service helper (a licence server, not rebuilt): the answers that
// a licence check gives.
package com.google.licensingservicehelper;

import android.app.PendingIntent;

public interface LicensingServiceCallback {
    void allow(String policyReason);

    void dontAllow(PendingIntent paywallIntent);

    void applicationError(String errorMessage);
}
