package com.taltelin.hohoapp.lifecycleutils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taltelin.hohoapp.utility.UDF;

/**
 * Tells the delegate when the app comes to the foreground (an activity resumes while the app was
 * in the background) and when it goes to the background (its UI is hidden), and keeps the activity
 * in front for UDF.getRunningActivity.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private final MyLifecycleDelegate lifecycleDelegate;
    private boolean appInForeground;

    public AppLifecycleHandler(MyLifecycleDelegate lifecycleDelegate) {
        this.lifecycleDelegate = lifecycleDelegate;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        UDF.setRunningActivity(activity);
        if (!appInForeground) {
            appInForeground = true;
            lifecycleDelegate.onAppForegrounded();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false;
            lifecycleDelegate.onAppBackgrounded();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
