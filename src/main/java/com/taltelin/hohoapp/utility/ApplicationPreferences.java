/*
 * Typed read and write helpers over one private SharedPreferences file named after the app's
 * package. Each setter opens an editor, stores a single value and calls apply, which updates the
 * in-memory map at once and writes to disk in the background. Each getter reads the same file and
 * falls back to a default. Lists of DownloadTask are stored as a single JSON string through Gson,
 * so setDownloadableEntity and getDownloadEntitye must be called with the same key.
 */
package com.taltelin.hohoapp.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.purchase.DownloadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ApplicationPreferences {

    public static void setValue(String key, String value, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString(key, value).apply();
    }

    @Nullable
    public static String getValue(String key, Context context) {
        return getValue(key, null, context);
    }

    public static String getValue(String key, @Nullable String defaultValue, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // If the key holds a value of another type, such as an int, SharedPreferences throws
        // ClassCastException instead of returning the default.
        return preferences.getString(key, defaultValue);
    }

    public static void setIntValue(String key, int value, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(key, value).apply();
    }

    public static int getIntValue(String key, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // A missing key also yields 0, so an absent entry and a stored 0 cannot be told apart.
        return preferences.getInt(key, 0);
    }

    public static void setBooleanValue(String key, boolean value, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(String key, Context context) {
        return getBooleanValue(key, false, context);
    }

    public static boolean getBooleanValue(String key, boolean defaultValue, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every helper resolves the same file name, so they all share one store, which Android
        // caches per name.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setDownloadableEntity(String key, List<DownloadTask> values, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(values);
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString(key, json).apply();

    }

    /**
     * Opens the same file as getSharedPreferences. When the key was never written, json is null
     * and Gson returns null instead of an empty list, so callers must check for null.
     */
    public static List<DownloadTask> getDownloadEntitye(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString(key, null);

        // The stored value is a JSON array written by setDownloadableEntity
        Type listType = new TypeToken<List<DownloadTask>>() {}.getType();
        return gson.fromJson(json, listType);
    }
}
