// Stand-in for the app's bundled permission helper: hands each call on to the platform's own
// runtime permission calls.
package o;

import android.app.Activity;

public final class PermissionHelper {

    /** Receives the answer to requestPermissions, as Activity.onRequestPermissionsResult does. */
    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private PermissionHelper() {}

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
