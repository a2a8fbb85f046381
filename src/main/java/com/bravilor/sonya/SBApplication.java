/*
 * Reads a string entry from the application's manifest meta-data and falls back to a default.
 */
package com.bravilor.sonya;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SBApplication extends Application
{
    public String GetMetadataString(String name, String def_value)
    {
        String value = null;

        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            // def_value comes back when the package lookup fails, when metaData is null (the
            // NullPointerException is caught), or when the entry is missing.
            value = ai.metaData.getString(name, def_value);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (value != null)
        {
            return value;
        }

        return def_value;
    }
}
