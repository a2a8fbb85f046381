// The start command's host: launches the app under Robolectric as Android's launcher does, from
// the manifest's launcher entry (created, started, resumed), runs its main looper for a few
// seconds and prints the app's log lines. Run it with: mvn test -Dtest=Launcher [-Dapp.package=...]
package nativehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + intent.getComponent().flattenToShortString());
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        Object store = activity.getClass().getMethod("GetStore").invoke(activity);
        System.out.println("Store: " + ReflectionHelpers.getField(store, "m_StoreProvider").getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println(activity.isFinishing() ? "The activity has finished." : "The activity is running.");
    }
}
