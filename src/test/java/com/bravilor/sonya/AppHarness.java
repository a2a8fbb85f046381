package com.bravilor.sonya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as the host does, and reads what the game and the user were shown. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @After
    public void finishChecks() {
        GooglePlayLicenseV2Checker.Fini();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app as a build of another flavor would, under that package name. */
    static MainActivity start(String packageName) {
        Object loadedApk = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mLoadedApk");
        ReflectionHelpers.setField(loadedApk, "mPackageName", packageName);
        return start();
    }

    /** The store provider that SBStore chose. */
    static Object provider(MainActivity activity) {
        return ReflectionHelpers.getField(activity.GetStore(), "m_StoreProvider");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that the native game received, in order. */
    static List<String> game() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[GAME]")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits up to 5 s for a call that another thread makes into the game. */
    static void awaitGame(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !game().contains(call); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(game().toString(), game().contains(call));
    }

    /** Makes a call from a thread of its own, as the game does, while the main looper runs. */
    static void onGameThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        while (thread.isAlive()) {
            idle();
            thread.join(10);
        }
    }

    static AlertDialog alert() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        AlertDialog dialog = alert();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
