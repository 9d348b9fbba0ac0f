/*
 * Stores and reads plain string values by caller-chosen key in a private SharedPreferences file
 * named by ConstantUtil.Prefrences.PREFTOURATTRACTION. Every write clears the entry keyed by that
 * file-name constant and puts the new value in the same apply.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.utility.ConstantUtil;

public class TourAttractionPrefrences {


    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#PREFTOURATTRACTION}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.PREFTOURATTRACTION,
                Context.MODE_PRIVATE);
    }


    public static void setTourAtractionString(String key, String value, Context context) {
        // The removal and the put form one edit, so readers never see the removal without the new
        // value.
        getSharedPreferences(context)
                .edit()
                .remove(ConstantUtil.Prefrences.PREFTOURATTRACTION)
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static String getTourAtractionString(String key,  Context context) {
        return getTourAtractionString(key, null,context);
    }

    public static String getTourAtractionString(String key, @Nullable String defValue, Context context) {
        // Returns defValue when the key is absent or was last written with null.
        return getSharedPreferences(context).getString(key, defValue);
    }
}
