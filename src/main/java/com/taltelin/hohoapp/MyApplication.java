/*
 * Application entry point that runs before any activity. It registers lifecycle callbacks for
 * foreground and background tracking, sets a StrictMode VM policy, turns on analytics and crash
 * reporting, and initializes the network, download and image helpers with the application context.
 * Multidex is installed in attachBaseContext, which runs before onCreate.
 */
package com.taltelin.hohoapp;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.helper.DownloadImageHelper;
import com.taltelin.hohoapp.lifecycleutils.AppLifecycleHandler;
import com.taltelin.hohoapp.lifecycleutils.MyLifecycleDelegate;
import com.taltelin.hohoapp.purchase.DownloadHelper;
import com.taltelin.hohoapp.utility.network.NetworkDetector;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application implements MyLifecycleDelegate {

    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler gets this application as its delegate and is registered for both activity
        // and component callbacks.
        registerLifecycleHandler(new AppLifecycleHandler(this));
        // A builder with no detections enabled builds a VM policy that reports nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Log.i(TAG, "ExampleCo:Crashlytics ON");
        Analytics.setAnalytics(getApplicationContext()).setFirebaseAnalytics(true);
        Fabric.with(this, new Crashlytics());
        NetworkDetector.init(getApplicationContext());
        DownloadHelper.init(getApplicationContext());
        DownloadImageHelper.init(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    //Register for LifeCycle Notifications (App Background and Foreground Status )

    private void registerLifecycleHandler(AppLifecycleHandler appLifecycleHandler) {
        registerActivityLifecycleCallbacks(appLifecycleHandler);
        registerComponentCallbacks(appLifecycleHandler);
    }

    /**
     * Both delegate callbacks are empty, so foreground and background changes trigger nothing in
     * this class.
     */
    @Override
    public void onAppForegrounded() {
    }

    @Override
    public void onAppBackgrounded() {
    }
}
