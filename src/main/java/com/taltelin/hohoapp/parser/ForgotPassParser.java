/*
 * Posts a forgot-password request to the fixed forgot-password URL and maps the reply's status,
 * message and error fields onto a ForgotPassResponse. The caller's JSON object is serialized as
 * the body, and device type, Android id and app version go in the query string.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.model.ForgotPassResponse;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassParser
{


    public static ForgotPassResponse forgotPassParser(JSONObject jsonObject, Activity activity) throws IOException, JSONException {

        ForgotPassResponse forgotPassResponse = new ForgotPassResponse();
        String versionName= CommonParamsUtil.getVersion(activity);
        String URL = URLs.forgotPassUrl
                + "?" + "devicetype=android" + "&" + "devicetoken="
                + CommonParamsUtil.getAndroidId(activity) + "&"+"appversion="+versionName;

        // The reply comes back directly as a string, and a null reply is handed on to the caller
        // as null.
        String response= RequestUtil.getResponseStringFromURL(URL,jsonObject.toString());

        if(response==null)
        {
            return null;
        }

        JSONObject rootObj = new JSONObject(response);
        // Unlike FeedBackParser, the fields are set on the response itself rather than on a
        // separate RequestStatus. A missing key leaves that field unset, and a missing
        // requeststatus gives null.
        if(rootObj.has("requeststatus")) {

            JSONObject requestObj = rootObj.getJSONObject("requeststatus");
            if (requestObj.has("status"))
                forgotPassResponse.setStatus(requestObj.getString("status"));

            if (requestObj.has("response")) {
                JSONObject reponseObj = requestObj.getJSONObject("response");
                if (reponseObj.has("message"))
                    forgotPassResponse.setMessage(reponseObj.getString("message"));
            }

            if (requestObj.has("error")) {
                JSONObject errorObj = requestObj.getJSONObject("error");
                if (errorObj.has("errorcode"))
                    forgotPassResponse.setErrorCode(errorObj.getString("errorcode"));
                if (errorObj.has("errormessage"))
                    forgotPassResponse.setErrorMessage(errorObj.getString("errormessage"));
            }



        }else {
            return null;
        }
        return forgotPassResponse;

    }

}
