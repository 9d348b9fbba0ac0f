// Stand-in for the legacy Facebook Android SDK's FacebookError: an error answered by Facebook's servers.
package com.android.facebook;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
