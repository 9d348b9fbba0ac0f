/*
 * Sends a feedback payload to a given endpoint and turns the JSON reply into a RegisterResponse.
 * The device type, Android id and app version are appended as query parameters, and the body goes
 * out through RequestUtil. The requeststatus object of the reply is copied into a RequestStatus
 * that the returned response holds.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackParser {


    public static RegisterResponse feedbackparser(Activity activity, String url, String data) throws IOException, JSONException {

        RequestStatus requestStatus = new RequestStatus();
        RegisterResponse registerResponse = new RegisterResponse();
        String versionName = CommonParamsUtil.getVersion(activity);
        // The url must not already carry a query, since a '?' is always added; for example
        // '.../feedback' becomes
        // '.../feedback?devicetype=android&devicetoken=<id>&appversion=<version>'.
        url = url
                + "?" + "devicetype=android" + "&"+ "devicetoken=" + CommonParamsUtil.getAndroidId(activity) + "&"
                + "appversion=" + versionName;
        String response = RequestUtil.getResponseStringFromURL(url, data);

        // A null reply and a reply without requeststatus both give null, while a reply that is not
        // valid JSON throws JSONException from the constructor below.
        if(response==null)
        {
            return null;
        }
        JSONObject rootObj = new JSONObject(response);
        if(rootObj.has("requeststatus")) {

            JSONObject requestObj = rootObj.getJSONObject("requeststatus");
            if (requestObj.has("status"))
                requestStatus.setStatus(requestObj.getString("status"));

            if (requestObj.has("response")) {
                JSONObject reponseObj = requestObj.getJSONObject("response");
                if (reponseObj.has("message"))
                    requestStatus.setMessage(reponseObj.getString("message"));
            }

            if (requestObj.has("error")) {
                JSONObject errorObj = requestObj.getJSONObject("error");
                if (errorObj.has("errorcode"))
                    requestStatus.setErrorCode(errorObj.getString("errorcode"));
                if (errorObj.has("errormessage"))
                    requestStatus.setErrorMessage(errorObj.getString("errormessage"));
            }
            // The name is read from requeststatus itself, not from its nested response object.
            if (requestObj.has("name"))
                registerResponse.setName(requestObj.getString("name"));

            registerResponse.setRequestStatus(requestStatus);

        }else {
            return null;
        }
        return registerResponse;
    }


}
