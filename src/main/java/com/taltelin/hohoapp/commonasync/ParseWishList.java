/*
 * Fetches the user's wish list in the background through WishListParser and keeps the result in
 * the wishListResponse field. The task has no callback and returns null from doInBackground.
 */
package com.taltelin.hohoapp.commonasync;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.WishListResponse;
import com.taltelin.hohoapp.parser.WishListParser;
import com.taltelin.hohoapp.utility.CommonParamsUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseWishList extends AsyncTask<Void, Void, Void> {
    WishListResponse wishListResponse = new WishListResponse();
    String userId = "";
    String language = "";
    String currency = "";
    String androidId = "";
    Context context;

    /**
     * Reads user id, language, currency and Android id from CommonParamsUtil at construction, on
     * the caller's thread.
     */
    public ParseWishList(@NonNull Context context) {
        this.context = context;
        this.userId = CommonParamsUtil.getUserId(context);
        this.language = CommonParamsUtil.getLanguage(context);
        this.currency = CommonParamsUtil.getCurrency(context);
        this.androidId = CommonParamsUtil.getAndroidId(context);
    }

    @Override
    protected Void doInBackground(Void... params) {

        JSONObject wishListInput = new JSONObject();
        try {
            wishListInput.put("registeruserid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Only the user id and its JSON body are passed to the parser. On IOException or
            // JSONException the field keeps its initial empty WishListResponse.
            wishListResponse = WishListParser.wishListParser(userId, wishListInput, context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
