// Stand-in for the Facebook client (a sign-in service, not rebuilt): a dialog or sign-in that could
// not be shown.
package com.bravilor.facebook;

public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
