// Stand-in for Google's licensing service helper (a licence server, not rebuilt). There is no
// licence service here, so every check is refused: the answer comes later on the main thread, as
// the service's would, with the paywall's PendingIntent. Nothing passes the check.
package com.google.licensingservicehelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class LicensingServiceHelper {
    private static final long ANSWER_DELAY_MS = 500;

    private final Activity m_Activity;

    public LicensingServiceHelper(Activity activity, String base64PublicKey) {
        m_Activity = activity;
    }

    public void checkLicense(final LicensingServiceCallback callback) {
        Intent paywall = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_Activity.getPackageName()));
        final PendingIntent paywallIntent = PendingIntent.getActivity(m_Activity, 0, paywall, PendingIntent.FLAG_IMMUTABLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(paywallIntent);
            }
        }, ANSWER_DELAY_MS);
    }

    public void showPaywall(PendingIntent paywallIntent) throws IntentSender.SendIntentException {
        try {
            paywallIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }

    public void onDestroy() {
    }
}
