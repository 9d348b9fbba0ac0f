/*
 * Declares two callbacks, one for the app moving to the background and one for it returning to the
 * foreground.
 */
package com.taltelin.hohoapp.lifecycleutils;

public interface MyLifecycleDelegate {

    void onAppBackgrounded();

    void onAppForegrounded();
}
