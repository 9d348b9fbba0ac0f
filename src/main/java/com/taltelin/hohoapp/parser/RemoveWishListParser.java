/*
 * Posts the caller's JSON to the remove-from-wish-list endpoint and parses the reply into a
 * RequestStatus. The query string carries the device type "android", the Android id as
 * devicetoken, and the app version. The result is null when the request yields no response string
 * or the reply has no "requeststatus" object.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveWishListParser {


    /**
     * jsonObject must be non-null because its string form becomes the request body.
     */
    public static RequestStatus removeWishListParser(JSONObject jsonObject, @NonNull Context context)
            throws IOException, JSONException {

        String stringResponse = "";
        RequestStatus requestStatus = new RequestStatus();
        String appVersion = CommonParamsUtil.getVersion(context);
        stringResponse = RequestUtil.getResponseStringFromURL(
                URLs.removeFromWishList + "?devicetype="
                        + "android" + "&devicetoken="
                        + CommonParamsUtil.getAndroidId(context)
                        + "&appversion="
                        + appVersion, jsonObject.toString());

        // A null response string returns null; a reply that is not JSON throws JSONException from
        // the next line.
        if (stringResponse == null)
            return null;
        JSONObject mainObjectJSONObject = new JSONObject(stringResponse);

        if (mainObjectJSONObject.has("requeststatus")) {
            JSONObject requestStatusJsonObject = new JSONObject();
            requestStatusJsonObject = mainObjectJSONObject
                    .getJSONObject("requeststatus");
            // Every key is optional, and absent keys leave the matching RequestStatus field at its
            // default.
            if (requestStatusJsonObject.has("status"))
                requestStatus.setStatus(requestStatusJsonObject
                        .getString("status"));

            // The message and the error details are read independently, so both may be set on the
            // same status.
            if (requestStatusJsonObject.has("response")) {
                JSONObject responseObject = requestStatusJsonObject
                        .getJSONObject("response");

                if (responseObject.has("message")) {
                    requestStatus.setMessage(responseObject
                            .getString("message"));
                }
            }
            if (requestStatusJsonObject.has("error")) {
                JSONObject errorObject = requestStatusJsonObject
                        .getJSONObject("error");

                if (errorObject.has("errorcode")) {
                    requestStatus.setErrorCode(errorObject
                            .getString("errorcode"));
                }
                if (errorObject.has("errormessage")) {
                    requestStatus.setErrorMessage(errorObject
                            .getString("errormessage"));
                }
            }

        } else {
            // A reply without "requeststatus" returns null, the same value as a failed request.
            requestStatus = null;
        }
        return requestStatus;

    }
}
