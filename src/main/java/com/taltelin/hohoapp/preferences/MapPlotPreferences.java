/*
 * Keeps a set of attraction codes used as map filter options, plus an initialized flag, in a
 * private SharedPreferences file whose name is chosen per instance, alSelected by default. Add,
 * remove and clear each read the stored set as a fresh copy, change it and write the whole set
 * back. Instances built with the same name share one file and so one set and one flag.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class MapPlotPreferences {
    /**
     * Flag key; isInitialized reads false until setInitialized has run once for this file.
     */
    private static final String INIT = "INIT";
    private String filterOptionKey;

    public MapPlotPreferences() {
        this("alSelected");
    }

    public boolean isInitialized(@NonNull Context context) {
        return getSharedPreferences(context).getBoolean(INIT, false);
    }

    public void setInitialized(@NonNull Context context) {
        getSharedPreferences(context)
                .edit()
                .putBoolean(INIT, true)
                .apply();
    }

    public MapPlotPreferences(@NonNull String name) {
        this.filterOptionKey = name;
    }

    public void addFilterOption(@NonNull String attractionCode, @NonNull Context context) {
        Set<String> filterOptionList = getFilterOptionSet(context);
        // Adding a code already present leaves the set unchanged, since duplicates collapse in a
        // set.
        filterOptionList.add(attractionCode);
        setFilterOptionSet(filterOptionList, context);
    }

    public void removeFilterOption(@NonNull String attractionCode, @NonNull Context context) {
        Set<String> filterOptionList = getFilterOptionSet(context);
        filterOptionList.remove(attractionCode);
        setFilterOptionSet(filterOptionList, context);
    }

    public void clearFilterOption(@NonNull Context context) {
        setFilterOptionSet(new HashSet<>(), context);
    }

    @NonNull
    public Set<String> getFilterOptionSet(@NonNull Context context) {
        // Android forbids changing the set returned by getStringSet, so its contents are copied
        // into a new HashSet that callers may modify.
        Set<String> stringSet = getSharedPreferences(context.getApplicationContext())
                .getStringSet("filter_options", new HashSet<String>());
        Set<String> strings = new HashSet<>();
        strings.addAll(stringSet);

        return strings;
    }

    private void setFilterOptionSet(@NonNull Set<String> string, @NonNull Context context) {
        getSharedPreferences(context.getApplicationContext())
                .edit()
                .putStringSet("filter_options", string)
                .apply();
    }

    private SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(filterOptionKey,
                Context.MODE_PRIVATE);
    }
}
