// Stand-in for the native game (libgame): takes each product that the store delivers, logs it
// under the tag "[GAME]" and accepts it.
package nativehost;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.bravilor.sonya.SBStore")
public class ShadowSBStore {
    @Implementation
    protected static boolean StoreEndPurchase(String product_id, int purchase_state) {
        Log.i(ShadowMainActivity.TAG, "StoreEndPurchase(" + product_id + ", " + purchase_state + ")");
        return true;
    }
}
