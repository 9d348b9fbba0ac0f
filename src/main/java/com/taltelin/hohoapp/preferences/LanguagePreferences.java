/*
 * Keeps a map from language code to language name in a private SharedPreferences file named by
 * ConstantUtil.Prefrences.PREFLANGUAGE. setLanguageEntity writes one Language under its code, the
 * getters look up a name by code, and getLanguageCodeSet lists every stored key.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.utility.ConstantUtil;

import java.util.Set;

public class LanguagePreferences {

    @Nullable
    public static String getLanguage(String key, Context context) {
        return getLanguage(key, null,context);
    }

    public static String getLanguage(String key, @Nullable String defValue, Context context) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * The code is the key and the name the value, so saving a second Language with the same code
     * replaces the earlier name.
     */
    public static void setLanguageEntity(Language key, Context context) {

        getSharedPreferences(context)
                .edit().putString(key.getCode(),key.getName())
                .apply();
    }

    @Nullable
    public static String getLanguageName(String key, Context context) {
        // Delegates to getLanguage, which reads the same file and key, so both getter families
        // return the same value.
        return getLanguage(key, null,context);
    }

    public static String getLanguageName(String key, @Nullable String defValue, Context context) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static Set<String> getLanguageCodeSet(@NonNull Context context) {
        // The set comes from getAll, whose returned contents must not be modified, so copy it
        // before changing it.
        return getSharedPreferences(context).getAll().keySet();
    }

    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#PREFLANGUAGE}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.PREFLANGUAGE,
                Context.MODE_PRIVATE);
    }

}
