/*
 * Tests MainActivity's static helpers against a started activity. It covers window setup, keyboard
 * and text input through SBView, alerts and the progress dialog, and string lookup. It also covers
 * orientation, package and OBB storage checks, settings and preferences, URL opening, permission
 * and activity results, and manifest metadata read by SBApplication. Each test starts its own
 * activity and reads the game's calls from the log. Any assertion on game() therefore counts the
 * startup permission call as entry 0.
 */
package com.bravilor.sonya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppHarness {

    @Test
    public void startShowsTheGameFullscreenAndTellsItPermissionsAreGranted() {
        MainActivity activity = start();
        assertSame(activity, MainActivity.GetInstance());
        assertTrue(MainActivity.m_View.isAttachedToWindow());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Start makes exactly one call to the game, the permission result true; later tests index
        // game() from 1 because of it.
        assertEquals("[nativeNotifyPermissionsRequestResult(true)]", game().toString());
        // The default package name gets the Google provider and is not an OEM build.
        assertTrue(provider(activity) instanceof GoogleStoreProvider);
        assertFalse(MainActivity.IsOemBuild());
        assertTrue(activity.getApplication() instanceof SBApplication);
    }

    @Test
    public void oemBuildStartsWithTheOemFlagAndTheDummyStore() {
        // The oem package name alone switches both the OEM flag and the store provider.
        MainActivity activity = start("com.bravilor.sonya.oem.full");
        assertTrue(MainActivity.IsOemBuild());
        assertTrue(provider(activity) instanceof SBDummyStoreProvider);
    }

    @Test
    public void keyboardShowsAndHidesOnTheGameView() {
        start();
        InputMethodManager imm = (InputMethodManager) MainActivity.GetInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        MainActivity.ShowKeyboard();
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(MainActivity.m_View.hasFocus());
        // The input method answers through the result receiver.
        MainActivity.m_SoftKeyboardStateResultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
        idle();
        assertTrue(MainActivity.IsKeyboardActive());
        MainActivity.HideKeyboard();
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Hiding the keyboard also disables the game view, and activity only drops once
        // RESULT_HIDDEN arrives.
        assertFalse(MainActivity.m_View.isEnabled());
        MainActivity.m_SoftKeyboardStateResultReceiver.send(InputMethodManager.RESULT_HIDDEN, null);
        idle();
        assertFalse(MainActivity.IsKeyboardActive());
    }

    @Test
    public void inputConnectionSendsBackspaceAsDelKeys() {
        SBView fresh = new SBView(start());
        assertFalse(fresh.onCheckIsTextEditor());
        // The first query on a fresh view answers false and the second true, so the answer changes
        // after the first call.
        assertTrue(fresh.onCheckIsTextEditor());
        SBView view = MainActivity.m_View;
        final List<String> keys = new ArrayList<>();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keys.add(event.getAction() + ":" + keyCode);
                return true;
            }
        });
        view.requestFocus();
        InputConnection connection = view.onCreateInputConnection(new EditorInfo());
        connection.deleteSurroundingText(1, 0);
        connection.deleteSurroundingText(2, 0);
        idle();
        // Two deletes, of one and of two characters, give a single recorded key event in total,
        // action 1 with code 67.
        assertEquals("[1:67]", keys.toString());
        // The text before the cursor is 1024 characters long even though only 5 were asked for.
        assertEquals(1024, connection.getTextBeforeCursor(5, 0).length());
    }

    @Test
    public void alertsShowTheirTextAndButtons() {
        start();
        MainActivity.ShowAlert("Title", "Message");
        assertEquals("Message", alertMessage());
        assertEquals("Title", shadowOf(alert()).getTitle());
        MainActivity.ShowAlert2("Second");
        assertEquals("Second", alertMessage());

        final List<String> heard = new ArrayList<>();
        DialogInterface.OnClickListener second = (d, which) -> heard.add("clicked " + which);
        // The second button text is a blank string and the dialog shows "No" for it. Clicking it
        // calls the second listener with BUTTON_NEGATIVE (-2), then the dismiss listener.
        MainActivity.ShowAlertWithListeners(null, "Choose", 2, "Yes", " ", null, second, d -> heard.add("dismissed"));
        assertEquals("No", alert().getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        click(alert(), Dialog.BUTTON_NEGATIVE);
        assertEquals("[clicked -2, dismissed]", heard.toString());
    }

    @Test
    public void alertWithListenersNeedsOneOrTwoButtons() {
        start();
        MainActivity.ShowAlertWithListeners("T", "none", 0, null, null, null, null, null);
        MainActivity.ShowAlertWithListeners("T", "three", 3, null, null, null, null, null);
        // Button counts of 0 and 3 show no dialog at all, so only 1 or 2 buttons are accepted.
        assertNull(alert());
        MainActivity.ShowAlertWithListeners("T", "one", 1, null, null, null, null, null);
        assertEquals("Ok", alert().getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        // With one button and no text, the positive button reads "Ok" and the negative one is not
        // shown.
        assertFalse(alert().getButton(Dialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void progressDialogKeepsItsFirstMessageUntilHidden() {
        MainActivity activity = start();
        MainActivity.ShowProgressDialog("Loading");
        // The second call doesn't replace the dialog: one dialog stays showing and remains the
        // latest shown.
        MainActivity.ShowProgressDialog("Other");
        ProgressDialog dialog = activity.m_ProgressDialog;
        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        MainActivity.HideProgressDialog();
        assertFalse(dialog.isShowing());
        // Hiding dismisses the dialog and also clears the field.
        assertNull(activity.m_ProgressDialog);
    }

    @Test
    public void stringsComeFromResourcesOrAreTheKey() {
        start();
        assertEquals("Sonya", MainActivity.GetString("app_name"));
        // An unknown key comes back unchanged rather than as null.
        assertEquals("no_such_string", MainActivity.GetString("no_such_string"));
        assertEquals(Locale.getDefault().toString(), MainActivity.GetLocale());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-port-mdpi")
    public void screenOrientationFollowsRotationAndNaturalShape() {
        start();
        // A 480 by 800 portrait mdpi screen reports portrait and is not taken as a tablet.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, MainActivity.GetDeviceScreenOrientation());
        assertFalse(MainActivity.IsTablet());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void landscapeTabletLocksItsLandscapeWithAutoRotateOff() {
        MainActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, MainActivity.GetDeviceScreenOrientation());
        assertTrue(MainActivity.IsTablet());
        // With auto-rotate off, SetOrientation locks this landscape tablet to plain landscape
        // rather than sensor landscape.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        MainActivity.SetOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void portraitWithAutoRotateOffIsForcedToLandscape() {
        MainActivity activity = start();
        // In the default configuration, which the test treats as portrait, auto-rotate off still
        // makes SetOrientation request landscape.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        MainActivity.SetOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void fullscreenIsRestoredAfterTheDelay() {
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        activity.onWindowFocusChanged(true);
        // The flags are cleared after focus is gained; 1.5 s of looper time later they are set
        // again to the value asserted.
        decor.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(5894, decor.getSystemUiVisibility());
    }

    @Test
    public void packageAndObbStorage() throws Exception {
        MainActivity activity = start();
        assertFalse(MainActivity.IsInstalledOnExternalStorage());
        // Setting FLAG_EXTERNAL_STORAGE on the installed package info flips the result, so the
        // check reads the package manager on each call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.bravilor.sonya").applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertTrue(MainActivity.IsInstalledOnExternalStorage());
        assertEquals(1, MainActivity.GetPackageVersionCode());
        assertEquals(activity.getApplicationInfo().sourceDir, MainActivity.GetApkPath());

        // Without external storage the OBB path is empty and the directory fails the write check.
        assertEquals("", MainActivity.GetObbPath());
        assertFalse(MainActivity.CheckObbDirForWritting());
        ShadowEnvironment.addExternalDir("storage");
        File obb = new File(MainActivity.GetObbPath());
        // Once storage exists, the path is main.<version code>.<package>.obb in the OBB directory,
        // with version code 1 from above.
        assertEquals(new File(activity.getObbDir(), "main.1.com.bravilor.sonya.obb"), obb);
        assertFalse(MainActivity.CheckObbForReading());
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        // An existing but empty file still fails the read check, and the write check fails too
        // until the file has content.
        assertFalse(MainActivity.CheckObbForReading());
        assertFalse(MainActivity.CheckObbDirForWritting());
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(1);
        }
        assertTrue(MainActivity.CheckObbForReading());
        assertTrue(MainActivity.CheckObbDirForWritting());
        // The passing write check leaves no write.out file behind in the OBB directory.
        assertFalse(new File(activity.getObbDir(), "write.out").exists());
    }

    @Test
    public void obbBuildIsASmallApk() throws Exception {
        MainActivity activity = start();
        File apk = new File(activity.getCacheDir(), "base.apk");
        activity.getApplicationInfo().sourceDir = apk.getPath();
        // A missing APK file is not an OBB build; once the file exists, even empty, it is.
        assertFalse(MainActivity.IsObbBuild());
        apk.createNewFile();
        assertTrue(MainActivity.IsObbBuild());
    }

    @Test
    public void settingsAndPrefs() {
        MainActivity activity = start();
        // -1 comes back while the system setting is unset.
        assertEquals(-1, MainActivity.GetScreenOffTimeout());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        MainActivity.SetScreenOffTimeout(1000);
        // After SetScreenOffTimeout(1000) the read still gives the 60000 put into system settings.
        assertEquals(60000, MainActivity.GetScreenOffTimeout());

        // An unset preference reads as 0.
        assertEquals(0, MainActivity.GetSharedPrefsInt("level"));
        MainActivity.SetSharedPrefsInt("level", 7);
        assertEquals(7, MainActivity.GetSharedPrefsInt("level"));
    }

    @Test
    public void openUrlStartsAViewer() {
        MainActivity activity = start();
        MainActivity.OpenURL("https://example.org/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/help", intent.getDataString());
    }

    @Test
    public void permissionResultsAnswerTheGame() {
        MainActivity activity = start();
        // With nothing asked for, empty arrays count as all granted and the game gets true a
        // second time.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("nativeNotifyPermissionsRequestResult(true)", game().get(1));

        // A denial restarts the sequence, which finds nothing left to ask for.
        ReflectionHelpers.setStaticField(MainActivity.class, "m_RequestedPermissionsCount", 1);
        ShadowLog.clear();
        activity.onRequestPermissionsResult(1, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.setStaticField(MainActivity.class, "m_RequestedPermissionsCount", 0);
        assertEquals("RequestPermissions(): all required permissions are already GRANTED.",
                ShadowLog.getLogsForTag("[Sonya MainActivity]").get(2).msg);
        assertEquals("[nativeNotifyPermissionsRequestResult(true)]", game().toString());
    }

    @Test
    public void permissionResultOfTheWrongLengthEndsTheGame() {
        MainActivity activity = start();
        activity.onRequestPermissionsResult(1, new String[] {"a"}, new int[] {PackageManager.PERMISSION_GRANTED});
        // With no permissions requested, a one-entry result fails the length check. The game hears
        // false only after the alert's positive button is clicked.
        assertTrue(alertMessage().startsWith("Unexpected Results length: 1 (expecting: 0)"));
        assertEquals(1, game().size());
        click(alert(), Dialog.BUTTON_POSITIVE);
        assertEquals("nativeNotifyPermissionsRequestResult(false)", game().get(1));
    }

    @Test
    public void activityResultsReachTheGame() {
        MainActivity activity = start();
        activity.startActivityForResult(new Intent("x"), 5);
        shadowOf(activity).receiveResult(new Intent("x"), 3, new Intent().putExtra("k", "v"));
        // The request and result codes reach the game unchanged, followed by the intent.
        assertTrue(game().get(1).startsWith("nativeOnActivityResult(5, 3, Intent"));
    }

    @Test
    public void metadataComesFromTheManifestOrTheDefault() {
        start();
        SBApplication app = (SBApplication) RuntimeEnvironment.getApplication();
        // Missing manifest metadata gives the default. Metadata set afterwards is read on the next
        // call, and other keys still fall back.
        assertEquals("none", app.GetMetadataString("game.key", "none"));
        Bundle metaData = new Bundle();
        metaData.putString("game.key", "value");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("value", app.GetMetadataString("game.key", "none"));
        assertEquals("none", app.GetMetadataString("other.key", "none"));
    }
}
