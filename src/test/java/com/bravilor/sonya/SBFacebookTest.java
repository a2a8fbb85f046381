/*
 * Tests SBFacebook login, logout and feed dialogs against a started activity. Login starts a
 * sign-in activity for result, whose answer reaches NativeLoginCallback. The session is kept in
 * the facebook-session preferences. In the game's call log, 2 follows a completed action and 1 a
 * cancelled or failed one.
 */
package com.bravilor.sonya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SBFacebookTest extends AppHarness {

    static SharedPreferences session(MainActivity activity) {
        return activity.getSharedPreferences("facebook-session", 0);
    }

    /** Starts the login and answers the sign-in activity that it started. */
    static void login(MainActivity activity, int resultCode, Intent data) {
        // loginAsync must start an activity for result with request code 1234 before its answer
        // can be fed back.
        activity.CreateFacebook("42").loginAsync("");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void completedLoginIsSavedAndRestored() {
        MainActivity activity = start();
        login(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "token").putExtra("expires_in", 3600L));
        assertEquals("NativeLoginCallback(2)", game().get(1));
        assertEquals("token", session(activity).getString("access_token", null));
        // expires_in is stored as an absolute time: the 3600 given becomes a value later than the
        // current time in milliseconds.
        assertTrue(session(activity).getLong("expires_in", 0) > System.currentTimeMillis());
        // A new SBFacebook for the same app id reads the saved token back.
        assertEquals("token", activity.CreateFacebook("42").getAccessToken());
    }

    @Test
    public void cancelledOrFailedLoginSavesNothing() {
        MainActivity activity = start();
        login(activity, Activity.RESULT_CANCELED, null);
        assertNull(alert());
        // A cancel shows no alert, while an error extra on an OK result shows the internal error
        // alert.
        login(activity, Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
        assertEquals("Internal Facebook error", alertMessage());
        // Facebook hears each result before the game does.
        assertEquals("[NativeLoginCallback(1), nativeOnActivityResult(1234, 0, null), NativeLoginCallback(1)]",
                game().subList(1, 4).toString());
        // Neither outcome writes a token to the session.
        assertFalse(session(activity).contains("access_token"));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        MainActivity activity = start();
        session(activity).edit().putString("access_token", "token").commit();
        SBFacebook facebook = activity.CreateFacebook("42");
        facebook.logoutAsync();
        // The logout callback arrives from another thread, so the test polls the game log for it.
        awaitGame("NativeLogoutCallback(2)");
        assertFalse(session(activity).contains("access_token"));
        assertNull(facebook.getAccessToken());
    }

    @Test
    public void feedDialogPostsOrIsDismissed() {
        MainActivity activity = start();
        SBFacebook facebook = activity.CreateFacebook("42");
        facebook.dialogAsync("{\"name\":\"Sonya\",\"level\":3}");
        assertTrue(alertMessage().contains("level: 3"));
        // The positive button posts, giving 2; cancelling the second dialog gives 1.
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        facebook.dialogAsync("{}");
        alert().cancel();
        idle();
        assertEquals("[NativeDialogCallback(2), NativeDialogCallback(1)]", game().subList(1, 3).toString());
    }

    @Test
    public void feedParamsThatAreNotJsonGiveOneCancel() {
        MainActivity activity = start();
        activity.CreateFacebook("42").dialogAsync("not json");
        assertNull(alert());
        // Unparseable params show no dialog and report one cancel straight away.
        assertEquals("[nativeNotifyPermissionsRequestResult(true), NativeDialogCallback(1)]", game().toString());
    }
}
