// Stand-in for the Facebook client (a sign-in service, not rebuilt): an error that Facebook reports.
package com.bravilor.facebook;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
