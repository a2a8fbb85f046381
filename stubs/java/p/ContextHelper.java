// Stand-in for the app's bundled context helper: hands the permission check on to the platform.
package p;

import android.content.Context;

public final class ContextHelper {

    private ContextHelper() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
