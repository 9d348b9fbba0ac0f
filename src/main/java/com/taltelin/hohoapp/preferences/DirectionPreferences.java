/*
 * Keeps two strings, the marker options and the polyline options, under fixed keys in a private
 * SharedPreferences file named by ConstantUtil.Prefrences.PREFDIRECTION. Each key has its own
 * setter and getters, and clear resets both through the setters. Reads see a new value as soon as
 * a setter returns, because apply updates the in-memory values before writing to disk.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.utility.ConstantUtil;

public class DirectionPreferences {
    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#PREFDIRECTION}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.PREFDIRECTION,
                Context.MODE_PRIVATE);
    }

    /**
     * There is a single marker slot, so each call overwrites the previous marker string.
     */
    public static void setMarkerOptionString(String value, @NonNull Context context) {
        getSharedPreferences(context)
                .edit()
                .putString("marker_options", value)
                .apply();
    }

    @Nullable
    public static String getMarkerOptionString(Context context) {
        return getMarkerOptionString(null, context);
    }

    public static String getMarkerOptionString(@Nullable String defValue, @NonNull Context context) {
        return getSharedPreferences(context)
                .getString("marker_options", defValue);
    }

    public static void setPolylineOptionsString(String value, @NonNull Context context) {
        getSharedPreferences(context)
                .edit()
                .putString("polyline_options", value)
                .apply();
    }

    @Nullable
    public static String getPolylineOptionsString(@NonNull Context context) {
        return getPolylineOptionsString( null,context);
    }

    public static String getPolylineOptionsString(@Nullable String defValue, @NonNull Context context) {
        return getSharedPreferences(context)
                .getString("polyline_options", defValue);
    }

    /**
     * Putting a null string removes the entry, so afterwards both getters return whatever default
     * they are given, null for the one-argument forms.
     */
    public static void clear(@NonNull Context context) {
        setMarkerOptionString( null, context);
        setPolylineOptionsString(null, context);
    }
}
