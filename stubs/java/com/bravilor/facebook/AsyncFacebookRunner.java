// Stand-in for the Facebook client (a sign-in service, not rebuilt): runs the logout off the main
// thread and reports it to the listener.
package com.bravilor.facebook;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook m_Facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        m_Facebook = facebook;
    }

    /** Ends the session on a new thread; the listener hears of it there. */
    public void logout(Context context, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_Facebook.setAccessToken(null);
                m_Facebook.setAccessExpires(0);
                listener.onComplete("true", null);
            }
        }).start();
    }
}
