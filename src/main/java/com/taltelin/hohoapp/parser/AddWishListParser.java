/*
 * Posts a wish-list item to the addToWishList endpoint and hand-parses the JSON reply into a
 * WishListEntity that carries a RequestStatus. The query string adds devicetype=android, the
 * device token from CommonParamsUtil.getAndroidId and the app version; the body is the caller's
 * JSON object as text.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;

import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.model.WishListEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import io.reactivex.annotations.Nullable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWishListParser {

    @Nullable
    public static WishListEntity wishListParser(JSONObject mJsonObject,Context mContext)
            throws IOException, JSONException {
        RequestStatus mRequestStatus = new RequestStatus();
        WishListEntity mWishListEntity = new WishListEntity();
        String mAppVersion = CommonParamsUtil.getVersion(mContext);
        String response = RequestUtil.getResponseStringFromURL(
                URLs.addToWishList+"?devicetype=android&devicetoken="+ CommonParamsUtil.getAndroidId(mContext)+"&appversion="+mAppVersion,
                mJsonObject.toString());
        // A null reply from RequestUtil, or a reply with no "requeststatus" object, makes the
        // method return null, so callers must check for null before reading the status.
        if (response == null) {
            return null;
        }
        JSONObject responseObj = new JSONObject(response);
        if (responseObj.has("requeststatus")) {
            JSONObject requestStatusObj = responseObj.getJSONObject("requeststatus");
                // Every key is optional: a missing one leaves its setter uncalled, but a key
                // present with the wrong type, such as a string under "response", throws
                // JSONException to the caller.
                if (requestStatusObj.has("status")) {
                    mRequestStatus.setStatus(requestStatusObj.getString("status"));
                }
                if (requestStatusObj.has("response")) {
                    JSONObject data = requestStatusObj.getJSONObject("response");
                    if (data.has("message")) {
                        mRequestStatus.setMessage(data.getString("message"));
                    }
                }
                // The wish-list id is read from the requeststatus object itself, not from its
                // nested "response".
                if (requestStatusObj.has("wishlistid")) {
                    mWishListEntity.setWishListId(requestStatusObj.getString("wishlistid"));
                }
                if (requestStatusObj.has("error")) {
                    JSONObject data = requestStatusObj.getJSONObject("error");
                    if (data.has("errorcode")) {
                        mRequestStatus.setErrorCode(data.getString("errorcode"));
                    }
                    if (data.has("errormessage")) {
                        mRequestStatus.setErrorMessage(data.getString("errormessage"));
                    }
                }
                mWishListEntity.setRequestStatus(mRequestStatus);
        } else {
            return null;
        }
        return mWishListEntity;
    }
}
