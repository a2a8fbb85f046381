/*
 * Runs a license check through LicensingServiceHelper, but only for builds the package name marks
 * as premium. CheckLicense keeps one static instance holding the helper, and a second call tears
 * the first down with Fini before starting again. The result arrives on
 * SBLicensingServiceCallback: an allow or an application error is only logged, while a denial
 * shows the paywall and closes MainActivity. Fini destroys the helper and clears the instance, and
 * a denial that arrives after that just closes the activity.
 */
package com.bravilor.sonya;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

class GooglePlayLicenseV2Checker
{

    /**
     * Key handed to every LicensingServiceHelper this class creates.
     */
    static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvqiDh22rM/PglwB3UA+W/LASAko7o+aXeHl3BCrFai/FDN42xKPrLL2vIBIsmwncvxjD6jnqeEmu8Y545nP2b170cyhwsXWOrUITHYnO0jQRlCrve2ThkoES3KnGj559vxfOD8lDPrSrxINk39VgVsm/91hFtemmW+Ow/BPgN0gO2JywCBhsx5CeXT7UDSksXDypuVN2aIJThcADFmwmKquEBD/CvmpSwHle+59f0KBLNHz8hDKt9ROmB9HGowHtz9GlEuZ1rvYX679e9QCFEvnLo04F+OPn1BORG99ER0Rl7ADOecjFVUiEdW+Yd+2fZYu6AyVspSjUcKDSSc3jIwIDAQAB";

    private static GooglePlayLicenseV2Checker m_Instance;
    private LicensingServiceHelper m_licensingServiceHelper;


    private GooglePlayLicenseV2Checker() {
        m_licensingServiceHelper = null;
    }

    public static void CheckLicense() {
        if (!IsPremiumBuild()) {
            return;
        }

        if (m_Instance != null) {
            Log.e("[LVL2]", "GooglePlayLicenseV2Checker.CheckLicense() called more then once.");
            Fini();
        }

        m_Instance = new GooglePlayLicenseV2Checker();
        m_Instance.CheckLicenseInternal();
    }

    private void CheckLicenseInternal() {
        m_licensingServiceHelper = new LicensingServiceHelper(MainActivity.GetInstance(), PUBLIC_KEY);
        // The callback is an inner class, but its handlers read the static m_Instance rather than
        // their creating object, so they act on whichever check is current.
        m_licensingServiceHelper.checkLicense(new SBLicensingServiceCallback());
    }

    /**
     * This public static function destroys GooglePlayLicenseV2Checker.
     */
    public static void Fini() {
        // Does nothing when no check is running; otherwise the helper's onDestroy runs before both
        // references are cleared.
        if (m_Instance != null) {
            if (m_Instance.m_licensingServiceHelper != null) {
                m_Instance.m_licensingServiceHelper.onDestroy();
                m_Instance.m_licensingServiceHelper = null;
            }
            m_Instance = null;
        }
    }

    /**
     * Checks whether this build is premium build.
     * LVL checks are done only for ".full" builds that are not giveaway, oem,
     * mobowl, onestore or amazon builds.
     */
    private static boolean IsPremiumBuild() {
        String package_name = MainActivity.GetInstance().getPackageName();
        // Example: "a.b.full" passes, "a.b.oem.full" fails on ".oem", and "a.b.lite" fails the
        // suffix test; the contains tests match anywhere in the name, not only as a suffix.
        if (!package_name.endsWith(".full") || package_name.contains(".giveaway") ||
            package_name.contains(".oem") || package_name.contains(".mobowl") ||
            package_name.contains(".onestore") || package_name.contains(".amzn") )
        {
            return false;
        }
        Log.d("[LVL2]", "Enabled;");
        return true;
    }

    public class SBLicensingServiceCallback implements LicensingServiceCallback
    {
        private SBLicensingServiceCallback()
        {
        }

        @Override
        public void allow(String policyReason)
        {
            Log.d("[LVL2]", "CheckLicense result: allow access!");
        }

        @Override
        public void dontAllow(PendingIntent pendingIntent)
        {
            Log.d("[LVL2]", "CheckLicense result: don't allow access!");
            if (m_Instance != null && m_Instance.m_licensingServiceHelper != null)
            {
                try
                {
                    // finish runs only if showPaywall returns normally; on SendIntentException the
                    // error is logged and the activity stays open.
                    m_Instance.m_licensingServiceHelper.showPaywall(pendingIntent);
                    MainActivity.GetInstance().finish();
                }
                catch (IntentSender.SendIntentException e)
                {
                    Log.e("[LVL2]", "Error launching paywall", e);
                }
            }
            else
            {
                Log.e("[LVL2]", "Error: LicensingServiceHelper is already destroyed.");
                MainActivity.GetInstance().finish();
            }
        }

        @Override
        public void applicationError(String errorMessage)
        {
            // Only logs the message; the activity is not closed.
            Log.e("[LVL2]", String.format("Application error: %s", errorMessage));
        }
    }
}
