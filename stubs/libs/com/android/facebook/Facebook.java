// Stand-in for the legacy Facebook Android SDK's Facebook client. dialog() builds the dialog's URL as the SDK did,
// but Facebook cannot be reached from here, so the page fails to load: the listener gets onError, on the main
// thread, as the SDK's web dialog reports a page that does not load (host lookup failed).
package com.android.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebViewClient;

public class Facebook {
    private static final String DIALOG_BASE_URL = "https://m.facebook.com/dialog/";
    private final String appId;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
        }
        this.appId = appId;
    }

    public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
        parameters.putString("display", "touch");
        parameters.putString("redirect_uri", "fbconnect://success");
        parameters.putString("app_id", appId);
        Uri.Builder url = Uri.parse(DIALOG_BASE_URL + action).buildUpon();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value instanceof String) {
                url.appendQueryParameter(key, (String) value);
            }
        }
        final String failingUrl = url.build().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(
                new DialogError("net::ERR_NAME_NOT_RESOLVED", WebViewClient.ERROR_HOST_LOOKUP, failingUrl)));
    }
}
