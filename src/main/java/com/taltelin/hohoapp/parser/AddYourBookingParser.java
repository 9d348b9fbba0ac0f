/*
 * Sends a booking request body to a caller-supplied URL and hand-parses the reply into a
 * RegisterResponse holding a RequestStatus. Currency, language, device id, the fixed
 * devicetype=android and the app version from CommonParamsUtil are appended as query parameters in
 * that order. A null reply, or one without "requeststatus", yields null.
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

public class AddYourBookingParser {
    public static RegisterResponse addMyProductParser(Activity mContext, String sURL,
                                                      String request, String sLanguage, String sCurrency, String sDeviceId)
            throws IOException, JSONException {
        String mAppVersion = CommonParamsUtil.getVersion(mContext);
        RequestStatus requestStatusEntity = new RequestStatus();
        RegisterResponse registerResponse = new RegisterResponse();
        // sURL must carry no query string of its own, since the parameters start with "?"; for
        // example a base ending in /book with currency EUR and language en becomes
        // /book?currency=EUR&language=en&deviceid=... followed by the device type and version.
        String response = RequestUtil.getResponseStringFromURL(
                sURL + "?currency=" + sCurrency + "&language=" + sLanguage + "&deviceid=" + sDeviceId
                        + "&devicetype=android&appversion=" + mAppVersion, request);
        if (response == null) {
            return null;
        }

        JSONObject responseObj = new JSONObject(response);
        if (responseObj.has("requeststatus")) {
                JSONObject requestStatusObj = responseObj.getJSONObject("requeststatus");
                if (requestStatusObj.has("status")) {
                    requestStatusEntity.setStatus(requestStatusObj.getString("status"));
                }
                if (requestStatusObj.has("response")) {
                    JSONObject data = requestStatusObj.getJSONObject("response");
                    if (data.has("message")) {
                        requestStatusEntity.setMessage(data.getString("message"));
                    }
                }
                // Error code and message are each copied only when present, so a reply can set the
                // status while leaving the message or error fields unset.
                if (requestStatusObj.has("error")) {
                    JSONObject data = requestStatusObj.getJSONObject("error");
                    if (data.has("errorcode")) {
                        requestStatusEntity.setErrorCode(data.getString("errorcode"));
                    }
                    if (data.has("errormessage")) {
                        requestStatusEntity.setErrorMessage(data.getString("errormessage"));
                    }
                }
                // The purchased ticket id is stored through setRegisterUserId, so readers of this
                // RegisterResponse find the ticket id under the register-user-id accessor.
                if (requestStatusObj.has("purchasedticketid")) {
                    registerResponse.setRegisterUserId(requestStatusObj.getString("purchasedticketid"));
                }
                registerResponse.setRequestStatus(requestStatusEntity);
        } else {
            return null;
        }
        return registerResponse;
    }

}
