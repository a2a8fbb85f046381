// Stand-in for the Facebook client (a sign-in service, not rebuilt). The session is an access token
// and its expiry. authorize starts the sign-in as an activity for result; authorizeCallback ends
// it from that result's "access_token", "expires_in" (seconds, 0 for none) or "error" extras.
// dialog shows the post with its parameters: Post completes, Cancel or Back cancels.
package com.bravilor.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
    public static final String AUTHORIZE_ACTION = "com.bravilor.facebook.AUTHORIZE";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String m_AppId;
    private String m_AccessToken;
    private long m_AccessExpires;
    private int m_AuthRequestCode = -1;
    private DialogListener m_AuthListener;

    public Facebook(String appId) {
        m_AppId = appId;
    }

    public String getAccessToken() {
        return m_AccessToken;
    }

    public void setAccessToken(String token) {
        m_AccessToken = token;
    }

    public long getAccessExpires() {
        return m_AccessExpires;
    }

    public void setAccessExpires(long time) {
        m_AccessExpires = time;
    }

    public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener) {
        m_AuthRequestCode = requestCode;
        m_AuthListener = listener;
        Intent intent = new Intent(AUTHORIZE_ACTION)
                .putExtra("client_id", m_AppId)
                .putExtra("scope", String.join(",", permissions));
        // The Facebook SDK tries its app's single sign-on first and falls back to a web login
        // dialog; this only starts AUTHORIZE_ACTION.
        activity.startActivityForResult(intent, requestCode);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != m_AuthRequestCode || m_AuthListener == null) {
            return;
        }
        DialogListener listener = m_AuthListener;
        m_AuthListener = null;
        // The SDK calls onError for a cancelled result that carries data; here every result that
        // is not OK goes to onCancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        String error = data == null ? "No sign-in result" : data.getStringExtra("error");
        String token = error == null ? data.getStringExtra("access_token") : null;
        if (token == null) {
            listener.onFacebookError(new FacebookError(error == null ? "No access token" : error));
            return;
        }
        long expiresIn = data.getLongExtra("expires_in", 0);
        setAccessToken(token);
        setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
        listener.onComplete(data.getExtras());
    }

    /** Shows the dialog on the main thread, whichever thread calls. */
    public void dialog(final Context context, final String action, final Bundle parameters, final DialogListener listener) {
        // The SDK shows a web dialog directly on the caller's thread; this posts an AlertDialog,
        // and Post returns the given parameters, not a server answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StringBuilder text = new StringBuilder();
                for (String key : parameters.keySet()) {
                    text.append(key).append(": ").append(parameters.getString(key)).append('\n');
                }
                new AlertDialog.Builder(context)
                        .setTitle(action)
                        .setMessage(text.toString())
                        .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onComplete(parameters);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                listener.onCancel();
                            }
                        })
                        .show();
            }
        });
    }
}
