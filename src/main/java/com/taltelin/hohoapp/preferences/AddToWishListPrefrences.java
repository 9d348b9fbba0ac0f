/*
 * Persists AddToWishListEntity objects as JSON strings, keyed by the caller, in a private
 * SharedPreferences file named by ConstantUtil.Prefrences.PREADDTOWISHLIST, and reads them back
 * through Gson. Writes and the clear go through apply, so the in-memory values change at once
 * while the disk write happens in the background.
 */
package com.taltelin.hohoapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.model.AddToWishListEntity;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.google.gson.Gson;

public class AddToWishListPrefrences {
    /**
     * Gets the private {@link SharedPreferences} object for preferences in {@link ConstantUtil.Prefrences#PREADDTOWISHLIST}
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(ConstantUtil.Prefrences.PREADDTOWISHLIST,
                Context.MODE_PRIVATE);
    }

    public static void setAddToWishString(String key, AddToWishListEntity value,Context context) {
        // Gson writes a null entity as the text null rather than leaving the key unset, and that
        // text parses back to null.
        String wishListJson = new Gson().toJson(value);

        // In the same edit, the entry keyed by the file-name constant is dropped and then the new
        // JSON is stored under the caller's key.
        getSharedPreferences(context)
                .edit()
                .remove(ConstantUtil.Prefrences.PREADDTOWISHLIST)
                .putString(key, wishListJson)
                .apply();
    }

    @Nullable
    public static AddToWishListEntity getAddToWishListString(String key, Context context) {
        return getAddToWishListString(key, null,context);
    }

    public static AddToWishListEntity getAddToWishListString(String key, @Nullable String defValue, Context context) {
        String wishListString = getSharedPreferences(context).getString(key, defValue);
        // When the key is absent Gson parses defValue instead, so a default must be entity JSON or
        // null, and null yields null.
        AddToWishListEntity wishListEntity =new Gson().fromJson(wishListString, AddToWishListEntity.class);
        return wishListEntity ;
    }


    /**
     * Removes only the entry keyed by the file-name constant; entries stored under other keys
     * stay.
     */
    public static void clearPrefrences(Context context) {
        getSharedPreferences(context)
                .edit()
                .remove(ConstantUtil.Prefrences.PREADDTOWISHLIST)
                .apply();
    }

}
