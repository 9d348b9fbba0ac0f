// Stand-in for Fabric: one instance per process that keeps the kits (Crashlytics, Answers) it is started
// with; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Object> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        Collections.addAll(singleton.kits, kits);
        return singleton;
    }
}
