/*
 * Immutable EventBus payload telling subscribers whether the device is now online or offline.
 */
package com.taltelin.hohoapp.utility.network;

public class NetworkStateEvent {
    private final boolean connected;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
