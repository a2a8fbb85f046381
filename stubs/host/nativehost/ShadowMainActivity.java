// Stand-in for the native game (libgame): takes MainActivity's calls into the game and logs them
// with their arguments under the tag "[GAME]".
package nativehost;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bravilor.sonya.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowNativeActivity {
    public static final String TAG = "[GAME]";

    @Implementation
    protected static void nativeNotifyPermissionsRequestResult(boolean permissionsAreGranted) {
        Log.i(TAG, "nativeNotifyPermissionsRequestResult(" + permissionsAreGranted + ")");
    }

    @Implementation
    protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "nativeOnActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }
}
