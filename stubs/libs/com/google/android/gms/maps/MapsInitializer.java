// Stand-in for Google Maps' MapsInitializer: the in-memory map needs no set-up, so initialising succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return ConnectionResult.SUCCESS;
    }
}
