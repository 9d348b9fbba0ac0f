/*
 * Holds one process-wide set of analytics clients (Firebase Analytics, Fabric with Answers, a
 * Google Analytics Tracker) and static helpers that send screen views and events to whichever of
 * them exist. setAnalytics creates the single shared Analytics object from a context. The
 * set...Analytics methods on that object store an enabled flag in static state and, when enabled,
 * create the matching client once. The static tracking methods need no instance: they read those
 * static clients and flags, so nothing is sent until the setup calls have run. A client, once
 * created, stays in place for the life of the process.
 */
package com.taltelin.hohoapp.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.taltelin.hohoapp.utility.UDF;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles the analytics implementation.
 */
public class Analytics {

    private Context context;
    private static FirebaseAnalytics FIREBASE_INSTANCE;
    private static Fabric FABRIC_INSTANCE;
    private static Tracker TRACKER_INSTANCE;

    private static Analytics ANALYTICS_INSTANCE;

    /**
     * Read by the tracking methods on every call. Turning Firebase off after its client exists
     * does not remove the client; instead each send first disables collection.
     */
    private static boolean firebaseAnalyticsFlag;
    private static boolean fabricAnalyticsFlag;
    private static boolean facebookAnalyticsFlag;
    private static boolean googleAnalyticsFlag;

    public Analytics(Context context){
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only; later calls ignore their context
     * argument and get the same object.
     */
    public static Analytics setAnalytics(Context context){
        if (ANALYTICS_INSTANCE == null) {
            ANALYTICS_INSTANCE = new Analytics(context);
        }
        return ANALYTICS_INSTANCE;
    }

    /**
     * Package-private. When enabled, creates the Tracker from the given configuration resource id.
     * Disabling only clears the flag, so screenTracking and eventTracking stop sending to an
     * existing tracker. Returns the shared instance so calls can be chained.
     */
    Analytics setGoogleAnalytics(boolean enabled, int gaResourceId){
        googleAnalyticsFlag = enabled;
        if(googleAnalyticsFlag){
            setGoogleAnalyticsInstance(context, gaResourceId);
        }
        return ANALYTICS_INSTANCE;
    }

    /**
     * When enabled, obtains the FirebaseAnalytics client. The flag itself is passed to
     * setAnalyticsCollectionEnabled on each later send, so false here turns collection off for an
     * existing client.
     */
    public Analytics setFirebaseAnalytics(boolean enabled){
        firebaseAnalyticsFlag = enabled;
        if(firebaseAnalyticsFlag){
            setFirebaseInstance(context);
        }
        return ANALYTICS_INSTANCE;
    }

    /**
     * Package-private. When enabled, starts Fabric with the Answers kit once for the process.
     */
    Analytics setFabricAnalytics(boolean enabled){
        fabricAnalyticsFlag = enabled;
        if(fabricAnalyticsFlag){
            setFabricInstance(context);
        }
        return ANALYTICS_INSTANCE;
    }

    /**
     * Each of the three creators does nothing when its flag is off or its client already exists.
     * Each returns the current client, which remains null if the flag was never on.
     */
    private FirebaseAnalytics setFirebaseInstance(Context context){
        if(firebaseAnalyticsFlag && FIREBASE_INSTANCE == null){
            // Double Locking. Check for nullable twice for getting the Thread-safe implementation.
            synchronized (Analytics.class) {
                if(FIREBASE_INSTANCE == null){
                    FIREBASE_INSTANCE = FirebaseAnalytics.getInstance(context);
                }
            }
        }
        return FIREBASE_INSTANCE;
    }

    private Fabric setFabricInstance(Context context){
        if(fabricAnalyticsFlag && FABRIC_INSTANCE == null){
            // Double Locking. Check for nullable twice for getting the Thread-safe implementation.
            synchronized (Analytics.class) {
                if(FABRIC_INSTANCE == null){
                    FABRIC_INSTANCE = Fabric.with(context, new Answers());
                }
            }
        }
        return FABRIC_INSTANCE;
    }

    private Tracker setGoogleAnalyticsInstance(Context context, int gaResourceId){
        if(googleAnalyticsFlag && TRACKER_INSTANCE == null){
            // Double Locking. Check for nullable twice for getting the Thread-safe implementation.
            synchronized (Analytics.class) {
                if(TRACKER_INSTANCE == null){
                    TRACKER_INSTANCE = GoogleAnalytics.getInstance(context).newTracker(gaResourceId);
                }
            }
        }
        return TRACKER_INSTANCE;
    }

    /** To enable the screen tracking */
    public static void screenTracking(Activity activity, String screenKey, String screenSource, String secondaryScreenName){
        // Firebase screen views are sent only while UDF.isOnline reports the device online; the
        // Google tracker below has no such check.
        if(FIREBASE_INSTANCE != null){
            if (UDF.isOnline(activity)) {
                FIREBASE_INSTANCE.setAnalyticsCollectionEnabled(firebaseAnalyticsFlag);
                FIREBASE_INSTANCE.setCurrentScreen(activity, screenKey, null /* class override */);
            }

        }
        // Google needs both the flag and a tracker. The screen name set on the tracker becomes
        // part of this screen view hit and of later hits from the same tracker.
        if(googleAnalyticsFlag){
            if(TRACKER_INSTANCE != null){
                TRACKER_INSTANCE.setScreenName(screenKey);
                TRACKER_INSTANCE.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    public static void eventTracking(Activity activity, String eventName) {
        if (FIREBASE_INSTANCE != null) {
            FIREBASE_INSTANCE.setAnalyticsCollectionEnabled(firebaseAnalyticsFlag);
            FIREBASE_INSTANCE.logEvent(eventName, null);

        }
        if (googleAnalyticsFlag) {
            if (TRACKER_INSTANCE != null) {
                // Sent as an event hit whose label is the event name; no category or action is
                // set.
                TRACKER_INSTANCE.send(new HitBuilders.EventBuilder().setLabel(eventName).build());
            }
        }
    }

    /**
     * To enable event tracking with parameters
     * @param eventName : Events name
     * @param eventValueMap : key contains the parameter name while value contains the actual value associated with the parameter.
     */
    public static void eventTracking(Activity activity, String eventName, HashMap<String, String> eventValueMap) {
        // An empty map sends nothing to either service, unlike the two-argument eventTracking,
        // which still logs the bare event name.
        if(eventValueMap.size() > 0){
            if(FIREBASE_INSTANCE != null){
                Iterator<Map.Entry<String, String>> hashMapValues = eventValueMap.entrySet().iterator();
                Bundle params = new Bundle();
                Map.Entry<String, String> pairs;
                FIREBASE_INSTANCE.setAnalyticsCollectionEnabled(firebaseAnalyticsFlag);
                while (hashMapValues.hasNext()) {
                    pairs = hashMapValues.next();
                    // Each entry becomes a string parameter of the Firebase event under its own
                    // key.
                    params.putString(pairs.getKey().toString(), pairs.getValue().toString());
                    Log.d("Firebase Event:", pairs.getKey()+" = "+pairs.getValue());
                }
                FIREBASE_INSTANCE.logEvent(eventName, params);
            }
            if(googleAnalyticsFlag) {
                if(TRACKER_INSTANCE != null){
                    Iterator<Map.Entry<String, String>> hashMapValues = eventValueMap.entrySet().iterator();
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                    Map.Entry<String, String> pairs;
                    while (hashMapValues.hasNext()) {
                        pairs = hashMapValues.next();
                        // Keys go in as raw hit parameter names of the Google event, not as a
                        // label or action.
                        eventBuilder.set(pairs.getKey().toString(), pairs.getValue().toString());
                        Log.d("Google Event:", pairs.getKey()+" = "+pairs.getValue());
                    }
                    TRACKER_INSTANCE.send(eventBuilder.build());
                }

            }
        }
    }

    /**
     * Logs Firebase's standard select_content event with item id, item name and content type;
     * Google Analytics is not involved.
     */
    public static void firebaseLogEvent(Activity activity, String itemID, String itemName, String contentType){
        if(FIREBASE_INSTANCE != null){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            FIREBASE_INSTANCE.setAnalyticsCollectionEnabled(firebaseAnalyticsFlag);
            FIREBASE_INSTANCE.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

}
