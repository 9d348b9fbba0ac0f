/*
 * Adds an attraction to the stored user's wish list in the background while the base class shows a
 * loading dialog. It sends the user id and attraction id through AddWishListParser. Only when the
 * reply is accepted does it record the attraction, user and type in the local wish-list database.
 * The result is whatever the insert returns, or -1 when nothing was stored.
 */
package com.taltelin.hohoapp.commonasync;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.WishListEntity;
import com.taltelin.hohoapp.parser.AddWishListParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToWishListAsyncTask extends ProgressAsyncTask<Void, Void, Long> {

    private String attId;
    private String attType;

    public AddToWishListAsyncTask(@NonNull Activity activity, @NonNull String attId, @NonNull String attType) {
        super(activity);
        this.attId = attId;
        this.attType = attType;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // User id read from preferences on the background thread; it goes both into the request
        // and into the local row.
        String userId = UserPrefernces.getUserValue(ConstantUtil.Prefrences.USERID, context);
        JSONObject wishListInput = new JSONObject();
        try {
            wishListInput.put("registeruserid", userId);
            wishListInput.put("productid", attId);
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were set.
            e.printStackTrace();
        }

        try {
            WishListOperationsDB wishListOperationsDB = new WishListOperationsDB(context, CommonParamsUtil.getDatabaseName(context));
            WishListEntity wishListEntity;
            wishListEntity = AddWishListParser.wishListParser(wishListInput, context);
            if (wishListEntity != null && wishListEntity.getRequestStatus() != null
                    && wishListEntity.getRequestStatus().getStatus() != null) {
                // Both SUCCESS and the error code WL204 (compared case-insensitively) lead to the
                // same local insert. Example: status FAILED with code wl204 still inserts, while
                // status FAILED with any other code returns -1.
                if (wishListEntity.getRequestStatus().getStatus().equals("SUCCESS")) {
                    return wishListOperationsDB.insert(attId, userId, attType);
                } else {
                    // A non-SUCCESS status without an error code falls through to -1.
                    if ("WL204".equalsIgnoreCase(wishListEntity.getRequestStatus().getErrorCode())) {
                        return wishListOperationsDB.insert(attId, userId, attType);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached when the parser returns null, the reply has no status, or IOException or
        // JSONException is thrown.
        return Long.valueOf(-1);
    }
}
