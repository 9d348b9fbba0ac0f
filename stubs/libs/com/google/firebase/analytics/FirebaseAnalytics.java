// Stand-in for Firebase Analytics: one instance per process that records the current screen and the events
// it is given while collection is enabled; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private String currentScreen;
    private final List<Bundle> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * No main-thread check here; the SDK ignores this call when it is made off the main thread.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            currentScreen = screenName != null ? screenName
                    : screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        }
    }

    /**
     * Any name and params are stored unchecked; the SDK rejects invalid event names and limits
     * parameter counts and lengths.
     */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Bundle event = params == null ? new Bundle() : new Bundle(params);
            event.putString("_event", name);
            event.putString("_screen", currentScreen);
            synchronized (events) {
                events.add(event);
            }
        }
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
