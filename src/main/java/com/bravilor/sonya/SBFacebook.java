/*
 * Extends the imported Facebook class for the native side. Login, logout and the feed dialog run
 * asynchronously and report back through three native callbacks, with 2 on success and 1 on any
 * failure or cancel. The access token and its expiry persist in the private "facebook-session"
 * preferences: the constructor restores them, a completed login saves them and a completed logout
 * clears the file. Activity results must be routed to onActivityResult so that the login started
 * by loginAsync can finish.
 */
package com.bravilor.sonya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bravilor.facebook.AsyncFacebookRunner;
import com.bravilor.facebook.DialogError;
import com.bravilor.facebook.Facebook;
import com.bravilor.facebook.FacebookError;
import com.bravilor.facebook.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONObject;

public class SBFacebook extends Facebook
{
    /**
     * File name and keys for the stored session; the constructor, loginAsync and logoutAsync all
     * rely on them.
     */
    private static final String SESSION_KEY = "facebook-session";
    private static final String SESSION_TOKEN = "access_token";
    private static final String SESSION_EXPIRES = "expires_in";

    /**
     * Implemented in native code; each listener path below makes a single call to one of these.
     */
    public native static void NativeLoginCallback(int result);
    public native static void NativeLogoutCallback(int result);
    public native static void NativeDialogCallback(int result);

    public SBFacebook(String appId)
    {
        super(appId);

        SharedPreferences session = MainActivity.GetInstance().getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE);
        // With nothing stored, the defaults are a null token and an expiry of 0.
        this.setAccessToken(session.getString(SESSION_TOKEN, null));
        this.setAccessExpires(session.getLong(SESSION_EXPIRES, 0));
    }

    public void dialogAsync(String params)
    {
        Bundle vals = new Bundle();

        try
        {
            // Example: params {"name":"Hi","count":3} becomes a Bundle with two string entries;
            // values are read with getString, so the number arrives as "3".
            JSONObject obj = new JSONObject(params);
            Iterator<String> keys = obj.keys();

            while(keys.hasNext())
            {
                String key = keys.next();
                String value = obj.getString(key);
                vals.putString(key, value);
            }
        }
        catch (Exception e)
        {
            // A parse failure reports cancel and opens no dialog, so native code gets one result.
            e.printStackTrace();

            NativeDialogCallback(1); // Cancel
            return;
        }

        // Completion reports 2; an SDK error, a dialog error or a cancel each report 1.
        this.dialog(MainActivity.GetInstance(), "feed", 	vals, new DialogListener()
        {
            @Override
            public void onComplete(Bundle values)
            {
                NativeDialogCallback(2); // Complete
            }

            @Override
            public void onFacebookError(FacebookError e)
            {
                NativeDialogCallback(1); // Cancel
            }

            @Override
            public void onError(DialogError e)
            {
                NativeDialogCallback(1); // Cancel
            }

            @Override
            public void onCancel()
            {
                NativeDialogCallback(1); // Cancel
            }
        });
    }

    public void loginAsync(String params)
    {
        String[] permissions = {};
        this.authorize(MainActivity.GetInstance(), permissions, 1234, new DialogListener()
        {
            @Override
            public void onComplete(Bundle values)
            {
                Util.logd("Facebook", " NO Message: onComplete");

                // The token and expiry are saved only on success, and commit writes them
                // synchronously before the native callback runs.
                SharedPreferences.Editor sessionEditor = MainActivity.GetInstance().getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).edit();
                sessionEditor.putString(SESSION_TOKEN, getAccessToken());
                sessionEditor.putLong(SESSION_EXPIRES, getAccessExpires());
                sessionEditor.commit();

                NativeLoginCallback(2);
            }

            @Override
            public void onFacebookError(FacebookError error)
            {
                Util.logd("Facebook", "Message: onFacebookError");
                // Both failure paths show an alert before reporting 1, while a cancel reports 1
                // without an alert.
                MainActivity.ShowAlert("Facebook error", "Internal Facebook error");

                NativeLoginCallback(1);
            }

            @Override
            public void onError(DialogError e)
            {
                Util.logd("Facebook", "Message: onError");
                MainActivity.ShowAlert("Connection error", "Check your internet connection");

                NativeLoginCallback(1);
            }

            @Override
            public void onCancel()
            {
                Util.logd("Facebook", " NO Message: onCancel");

                NativeLoginCallback(1);
            }
        });
    }

    public void logoutAsync()
    {
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(this);
        mAsyncRunner.logout(MainActivity.GetInstance(), new AsyncFacebookRunner.RequestListener()
        {
            @Override
            public void onMalformedURLException(MalformedURLException e, Object state)
            {
                // Every logout failure reports 1 and leaves the stored session as it was.
                NativeLogoutCallback(1);
            }

            @Override
            public void onIOException(IOException e, Object state)
            {
                NativeLogoutCallback(1);
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state)
            {
                NativeLogoutCallback(1);
            }

            @Override
            public void onFacebookError(FacebookError e, Object state)
            {
                NativeLogoutCallback(1);
            }

            @Override
            public void onComplete(String response, Object state)
            {
                // clear removes every entry in the session file, so the next constructor reads a
                // null token and an expiry of 0.
                SharedPreferences.Editor sessionEditor = MainActivity.GetInstance().getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).edit();
                sessionEditor.clear();
                sessionEditor.commit();

                NativeLogoutCallback(2); // Logout done
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every activity result is passed on, whatever its request code.
        authorizeCallback(requestCode, resultCode, data);
    }
}
