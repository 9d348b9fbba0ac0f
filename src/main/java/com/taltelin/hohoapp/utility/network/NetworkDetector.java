/*
 * Watches system connectivity broadcasts and turns them into sticky EventBus posts of
 * NetworkStateEvent, posting only when the online state actually flips. The static
 * previouslyConnected flag is shared between init and the receiver. It is seeded from UDF.isOnline
 * at registration, so a broadcast that repeats the current state posts nothing.
 */
package com.taltelin.hohoapp.utility.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.taltelin.hohoapp.utility.UDF;

import org.greenrobot.eventbus.EventBus;

public class NetworkDetector {
    private static final String TAG = NetworkDetector.class.getSimpleName();

    private static boolean previouslyConnected = false;
    private static BroadcastReceiver networkStateReceiver;

    public static void init(@NonNull Context context) {
        // Calling init again first unregisters the earlier receiver, so repeated calls do not
        // stack duplicate listeners posting the same change twice.
        if (networkStateReceiver != null) {
            context.unregisterReceiver(networkStateReceiver);
        }

        previouslyConnected = UDF.isOnline(context);

        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context != null) {
                    boolean isConnected = UDF.isOnline(context);

                    if (isConnected && !previouslyConnected) {
                        previouslyConnected = true;
                        Log.d(TAG, "Network previouslyConnected");
                        // Sticky posting keeps the latest state in EventBus, so subscribers that
                        // register later still receive it.
                        EventBus.getDefault().postSticky(new NetworkStateEvent(true));
                    } else if (!isConnected && previouslyConnected) {
                        previouslyConnected = false;
                        Log.d(TAG, "Network disconnected");
                        EventBus.getDefault().postSticky(new NetworkStateEvent(false));
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(networkStateReceiver, filter);
    }
}
