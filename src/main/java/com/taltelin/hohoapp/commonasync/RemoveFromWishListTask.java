/*
 * Removes one item from the user's wish list off the UI thread. It sends the user id and item id
 * to the server through RemoveWishListParser. Only when the reply status is "SUCCESS" does it
 * delete the matching local row through WishListOperationsDB. The task's result is the value
 * deleteData returns, or -1 when the server doesn't confirm or any step throws; the progress
 * handling comes from ProgressAsyncTask.
 */
package com.taltelin.hohoapp.commonasync;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.parser.RemoveWishListParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFromWishListTask  extends ProgressAsyncTask<Void, Void, Long> {

    /**
     * Item id, sent to the server as "productid" and used with attType to pick the local row to
     * delete.
     */
    private String attId;
    private String attType;

    public RemoveFromWishListTask(@NonNull Activity context, @NonNull String attId, @NonNull String attType) {
        super(context);
        this.attId = attId;
        this.attType = attType;
    }

    @Override
    protected Long doInBackground(Void... params) {
        String userId = UserPrefernces.getUserValue(ConstantUtil.Prefrences.USERID, context);
        JSONObject removeJson = new JSONObject();
        try {
            // If a put fails the exception is only printed, and the request still goes out with
            // whichever fields were set.
            removeJson.put(ConstantUtil.Prefrences.REGISTERUSERID, userId);
            removeJson.put("productid", attId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            WishListOperationsDB wishListOperationsDB = new WishListOperationsDB(context, CommonParamsUtil.getDatabaseName(context));
            RequestStatus requestStatus = RemoveWishListParser.removeWishListParser(removeJson, context);
            // Remove the local entry only once the server confirms the removal
            if (requestStatus!=null && requestStatus.getStatus()!=null)
            {
                // The comparison is exact and case-sensitive, so any other status string skips the
                // local delete.
                if (requestStatus.getStatus().equals("SUCCESS")) {
                    return wishListOperationsDB.deleteData(attId, userId, attType);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 covers every failure path: a null reply, a null or non-"SUCCESS" status, or an
        // IOException or JSONException.
        return -1l;
    }
}
