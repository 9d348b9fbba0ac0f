/*
 * Sends a password change request and maps the server's status envelope into a RegisterResponse.
 * changePasswordParser adds the device type, device id and app version as query parameters to
 * changePasswordURL. It passes postBody as the second argument to
 * RequestUtil.getResponseStringFromURL. From "requeststatus" it copies the status, the response
 * message, and the error code and message into a RequestStatus. Null comes back when nothing is
 * received or "requeststatus" is missing.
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

public class ChangePasswordParser {


    public static RegisterResponse changePasswordParser(Activity context, String changePasswordURL, String postBody) throws IOException, JSONException {

        RequestStatus requestStatus = new RequestStatus();
        RegisterResponse registerResponse = new RegisterResponse();
        String Devicetype = "android";
        String DeviceToken = CommonParamsUtil.getAndroidId(context);
        String AppVersion = CommonParamsUtil.getVersion(context);
        // A "?" is appended here, so changePasswordURL must arrive without a query string of its
        // own.
        String getTokenResponse = RequestUtil.getResponseStringFromURL(changePasswordURL + "?devicetype=" + Devicetype + "&devicetoken=" + DeviceToken + "&appversion=" + AppVersion, postBody);
        if (getTokenResponse == null)
            return null;

        else {
            JSONObject jsonObject = new JSONObject(getTokenResponse);


            if (jsonObject.has("requeststatus")) {
                JSONObject jsonObjectRequestStatus = jsonObject.getJSONObject("requeststatus");

                if (jsonObjectRequestStatus.has("status")) {
                    requestStatus.setStatus(jsonObjectRequestStatus.getString("status"));
                }
                // Each part of the envelope is optional, and missing parts leave the matching
                // RequestStatus fields unset.
                if (jsonObjectRequestStatus.has("response")) {
                    JSONObject jsonObjectResponse = jsonObjectRequestStatus.getJSONObject("response");
                    if (jsonObjectResponse.has("message")) {
                        requestStatus.setMessage(jsonObjectResponse.getString("message"));
                    }
                }
                if (jsonObjectRequestStatus.has("error")) {
                    JSONObject jsonObjectErrorCode = jsonObjectRequestStatus.getJSONObject("error");
                    if (jsonObjectErrorCode.has("errorcode")) {
                        requestStatus.setErrorCode(jsonObjectErrorCode.getString("errorcode"));
                    }
                    if (jsonObjectErrorCode.has("errormessage")) {
                        requestStatus.setErrorMessage(jsonObjectErrorCode.getString("errormessage"));
                    }
                }
                // Unlike the cart parser, no cart count is read here, so that field of
                // RegisterResponse stays unset.
                registerResponse.setRequestStatus(requestStatus);
                return registerResponse;
            } else {
                // A reply without "requeststatus" is treated the same as no reply at all.
                return null;
            }
        }
    }
}
