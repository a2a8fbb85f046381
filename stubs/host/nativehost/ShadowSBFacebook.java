// Stand-in for the native game (libgame): takes the Facebook results (1 cancel or failure,
// 2 complete) and logs them under the tag "[GAME]".
package nativehost;

import android.util.Log;

import com.bravilor.sonya.SBFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SBFacebook.class)
public class ShadowSBFacebook {
    @Implementation
    protected static void NativeLoginCallback(int result) {
        Log.i(ShadowMainActivity.TAG, "NativeLoginCallback(" + result + ")");
    }

    @Implementation
    protected static void NativeLogoutCallback(int result) {
        Log.i(ShadowMainActivity.TAG, "NativeLogoutCallback(" + result + ")");
    }

    @Implementation
    protected static void NativeDialogCallback(int result) {
        Log.i(ShadowMainActivity.TAG, "NativeDialogCallback(" + result + ")");
    }
}
