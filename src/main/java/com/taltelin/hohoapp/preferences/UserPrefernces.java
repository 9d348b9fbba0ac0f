/*
 * Stores and reads string values by caller key in a private SharedPreferences file named by
 * ConstantUtil.Prefrences.SPLOGIN. Each setter call applies one key on its own, so several values
 * written one after another are separate edits rather than one transaction.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.utility.ConstantUtil;

/*******************************************************************************
 * Responsible for keeping track of User Preferences.
 *
 */
public class UserPrefernces {
    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#SPLOGIN}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.SPLOGIN,
                Context.MODE_PRIVATE);
    }

    public static void setUserValue(String key, String value, Context context) {
        getSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static String getUserValue(String key, Context context) {
        // Null default, so a missing key returns null and callers must check before use.
        return getUserValue(key, null,context);
    }

    public static String getUserValue(String key, @Nullable String defValue, Context context) {
        // defValue is returned only when the key is absent; a stored empty string is returned as
        // is.
        return getSharedPreferences(context).getString(key, defValue);
    }

}
