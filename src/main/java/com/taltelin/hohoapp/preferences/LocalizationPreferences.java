/*
 * Stores language and currency strings by caller key in a private SharedPreferences file named by
 * ConstantUtil.Prefrences.PREF_LOCALIZATION. The language and currency methods share this one file
 * with no key prefix, so a language and a currency saved under the same key overwrite each other.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.utility.ConstantUtil;

public class LocalizationPreferences {
    /**
     * apply makes the value readable at once and writes to disk in the background; a null value
     * removes the key.
     */
    public static void setLanguage(String key, String value, Context context) {
        getSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static String getLanguage(String key, Context context) {
        return getLanguage(key, null,context);
    }

    public static String getLanguage(String key, @Nullable String defValue, Context context) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void setCurrancy(String key, String value, Context context) {
        getSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static String getCurrancy(String key, Context context) {
        // Null default, so an unset currency key reads back as null.
        return getCurrancy(key, null,context);
    }

    public static String getCurrancy(String key, @Nullable String defValue, Context context) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#PREF_LOCALIZATION}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.PREF_LOCALIZATION,
                Context.MODE_PRIVATE);
    }
}
