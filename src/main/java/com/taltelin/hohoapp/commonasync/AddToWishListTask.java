/*
 * Sends an add-to-wish-list request in the background and hands the parsed reply to a
 * CommonInterface callback on the UI thread. There is no local database write and no loading
 * dialog. The user id is read once from preferences when the task is built. Before the callback
 * runs, the reply is stamped with the requested attraction id and type, so the receiver can tell
 * which item it concerns.
 */
package com.taltelin.hohoapp.commonasync;

import android.content.Context;
import android.os.AsyncTask;

import com.taltelin.hohoapp.interfaces.CommonInterface;
import com.taltelin.hohoapp.model.WishListEntity;
import com.taltelin.hohoapp.parser.AddWishListParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.SearchDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToWishListTask extends AsyncTask<Void, Void, Void> {
    String userId = "";
    CommonInterface commonInterface;
    private SearchDialog progressdialog;
    WishListEntity wishListEntity;
    Context activity;
    private boolean isDialogVisible = false;
    String attId;
    String attType;

    public AddToWishListTask(Context activity, String attId, String attType, CommonInterface commonInterface) {
        this.commonInterface = commonInterface;
        this.activity = activity;
        this.attId = attId;
        this.attType = attType;
        // Captured at construction, so a user id change after that is not seen by this task.
        userId = UserPrefernces.getUserValue(ConstantUtil.Prefrences.USERID, activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject wishListInput = new JSONObject();
        try {
            wishListInput.put("registeruserid", userId);
            wishListInput.put("productid", attId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            wishListEntity = new WishListEntity();
            // Replaces the placeholder created just above. If the parser throws, the callback
            // receives that empty placeholder without id or type; if it returns null, the callback
            // receives null.
            wishListEntity = AddWishListParser.wishListParser(wishListInput, activity);
            if (wishListEntity != null && attId != null) {
                wishListEntity.setWishId(attId);
            }
            if (wishListEntity != null && attType != null) {
                wishListEntity.setWishType(attType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // commonInterface must be non-null; it runs once per execution with whatever
        // wishListEntity holds.
        commonInterface.response(wishListEntity);
    }
}
