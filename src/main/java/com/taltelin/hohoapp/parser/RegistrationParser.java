/*
 * Sends registration JSON to a URL supplied by the caller and maps the reply into a
 * RegisterResponse. The query string carries currency, language, device id, the fixed device type
 * "android" and the app version. Status, message and error fields, and also the user id and name,
 * are all read from the "requeststatus" object. The result is null when there is no response
 * string or when that object is absent.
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

public class RegistrationParser {

	public static RegisterResponse registerParser(Activity activity,
												   String url, String jsonData, String language, String currency, String deviceId)
			throws IOException, JSONException {

		String stringResponse = "";
		String appVersion = CommonParamsUtil.getVersion(activity);
		RegisterResponse userResponse = null;
		RequestStatus requestStatus = new RequestStatus();
		userResponse = new RegisterResponse();

		// Parameters are appended exactly as given, so each value must already be in URL-safe
		// form.
		stringResponse = RequestUtil.getResponseStringFromURL(url
				+ "?currency=" + currency + "&language=" + language
				+ "&deviceid=" + deviceId + "&devicetype="
				+ "android" + "&appversion=" + appVersion,
				jsonData);

		// A null response string gives null. A non-JSON string throws JSONException from the next
		// line, and that exception propagates to the caller.
		if (stringResponse == null)
			return null;
		JSONObject mainObjectJSONObject = new JSONObject(stringResponse);
		if (mainObjectJSONObject.has("requeststatus")) {
			JSONObject requestStatusJsonObject = new JSONObject();
			requestStatusJsonObject = mainObjectJSONObject
					.getJSONObject("requeststatus");
			// Every key is optional; when a key is absent its setter is not called, and
			// RequestStatus keeps its default for that field.
			if (requestStatusJsonObject.has("status"))
				requestStatus.setStatus(requestStatusJsonObject
						.getString("status"));
			if (requestStatusJsonObject.has("purchasedticketid"))
				requestStatus
						.setPurchasedticketid(requestStatusJsonObject
								.getString("purchasedticketid"));
			if (requestStatusJsonObject.has("flagregister"))
				requestStatus.setFlagRegister(requestStatusJsonObject
						.getString("flagregister"));

			// "response" and "error" are read independently, so a reply may carry both a message
			// and error details.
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
			// User fields are read from the request status object

			if (requestStatusJsonObject.has("registeruserid"))
				userResponse.setRegisterUserId(requestStatusJsonObject
						.getString("registeruserid"));

			if (requestStatusJsonObject.has("name"))
				userResponse.setName(requestStatusJsonObject
						.getString("name"));

			// The RequestStatus is attached even when none of its keys were present.
			userResponse.setRequestStatus(requestStatus);

		} else {
			// A reply without "requeststatus" returns null, the same value as a missing response.
			userResponse = null;
		}
		return userResponse;

	}

}
