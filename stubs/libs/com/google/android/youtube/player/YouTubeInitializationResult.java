// Stand-in for the YouTube Android Player API's YouTubeInitializationResult. The stand-in player always
// initialises, so SUCCESS is the only result; it is not an error and has no error dialog.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
