/*
 * Keeps the server's record of this device's Firebase token current. When Firebase reports a new
 * token, onTokenRefresh stores it in preferences under "pushId". registerDevice then sends it
 * together with the user id through RegisterDeviceParser. Any exception during the refresh is
 * caught and only logged.
 */
package com.taltelin.hohoapp.pushnotification;

import android.util.Log;

import com.taltelin.hohoapp.parser.RegisterDeviceParser;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
	private static final String TAG = "FCM_Notification";

	public MyInstanceIDListenerService() {
	}

	@Override
	public void onTokenRefresh() {
		Log.i(TAG, "FCM Registration Token Refershed: ");
		try {
			String token = FirebaseInstanceId.getInstance().getToken();
			ApplicationPreferences.setValue("pushId", token, getApplicationContext());
			registerDevice(token);
			Log.i(TAG, "FCM Registration Token Changed");
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}

	private void registerDevice(String token) {
		// When offline, nothing is sent, though onTokenRefresh has already saved the token in
		// preferences.
		if (UDF.isOnline(getApplicationContext())) {
			JSONObject registerDeviceReq = generateRegisterDeviceRequest(token);
			RegisterDeviceParser.registerDevice(getApplicationContext(), registerDeviceReq, registerDeviceResponseEntity -> {
				if (registerDeviceResponseEntity != null) {
					Log.i(TAG, "registerDevice: ");
				}
			});
		}
	}

	private JSONObject generateRegisterDeviceRequest(String token) {
		JSONObject registerDevicePara = new JSONObject();
		try {
			registerDevicePara.put("pushNotificationId", token);
			// With no user id, an empty string is sent, so the request always carries a userId
			// key.
			if (CommonParamsUtil.getUserId(getApplicationContext()) != null) {
				registerDevicePara.put("userId", CommonParamsUtil.getUserId(getApplicationContext()));
			} else {
				registerDevicePara.put("userId", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registerDevicePara;
	}
}
