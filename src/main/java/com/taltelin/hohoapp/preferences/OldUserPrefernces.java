/*
 * Stores and reads string values by caller key in a private SharedPreferences file named by
 * ConstantUtil.Prefrences.SPOLDUSER; writes use apply, so a new value is visible immediately while
 * persistence happens later.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.utility.ConstantUtil;

public class OldUserPrefernces {
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.SPOLDUSER,
                Context.MODE_PRIVATE);
    }

    public static void setOldUserValue(String key, String value, Context context) {
        getSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static String getOldUserValue(String key, Context context) {
        // Null default: a key never written, or written with null, reads back as null.
        return getOldUserValue(key, null,context);
    }

    public static String getOldUserValue(String key, @Nullable String defValue, Context context) {
        return getSharedPreferences(context).getString(key, defValue);
    }

}
