/*
 * Stores string and boolean flags by caller key in a private SharedPreferences file named by
 * ConstantUtil.Prefrences.SPWALKTHROUGH. String and boolean methods share this one file, so each
 * key must keep one type: reading a key with the other type's getter throws ClassCastException.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.utility.ConstantUtil;

public class WalkThroughPreference {



    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#SPWALKTHROUGH}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.SPWALKTHROUGH,
                Context.MODE_PRIVATE);
    }

    public static void setString(String key, String value, Context context) {
        getSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static String getString(String key, Context context) {
        return getString(key, null,context);
    }

    public static String getString(String key, @Nullable String defValue, Context context) {
        return getSharedPreferences(context).getString(key, defValue);
    }





    /**
     * apply updates the in-memory value before returning, so a getBooleanValue call right after
     * sees the new value even before the disk write finishes.
     */
    public static void setBooleanValue(String key, boolean value, Context context) {
        getSharedPreferences(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    @Nullable
    public static boolean getBooleanValue(String key, Context context) {
        // Default false, so a flag that was never set reads as false.
        return getBooleanValue(key, false,context);
    }

    public static boolean getBooleanValue(String key, @Nullable boolean defValue, Context context) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }
}
