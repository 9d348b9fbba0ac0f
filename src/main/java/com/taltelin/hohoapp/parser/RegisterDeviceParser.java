/*
 * Sends a register-device request through Retrofit and hands the parsed reply to a callback
 * supplied by the caller. registerDevice stores the context in a static field and cancels any call
 * still held in the static call field. It then builds the body with generateJSONRequest and
 * enqueues the call. generateJSONRequest starts from the fields in generateCommonJsonRequest and
 * lays the caller's fields over them. The common fields include a push token cached in preferences
 * under "pushId", which is fetched from Firebase only while that cached value is empty, and a UTC
 * timestamp. Because both fields are static, only one registration call is tracked at a time, and
 * the body is built from the most recent context.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taltelin.hohoapp.model.registerdevice.RegisterDeviceResponseEntity;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDeviceParser {

    /**
     * Holds the latest enqueued call so that the next registerDevice can cancel it if it is still
     * pending.
     */
    static Call<RegisterDeviceResponseEntity> call;
    /**
     * Holds the context from the latest registerDevice; generateJSONRequest reads it instead of
     * taking a parameter.
     */
    static Context activity;

    /**
     * This method calls the register device webservice and passes the register device response entity
     * (or null on failure) to the given callback. A previous pending call is cancelled.
     */
    public static void registerDevice(Context context, JSONObject jsonObject, final RegisterDevice registerDevice) {
        // This must run before the call is built, because generateJSONRequest reads activity to
        // fill the common fields.
        activity = context;
        InterFaceAPI mapiInterFaceAPI = RequestUtil.setURLinRetrofit("http://backend.example/hohoapp/").create(InterFaceAPI.class);
        String url = URLs.registerDevice;
        // In Retrofit, cancelling a call routes its callback to onFailure, so the earlier caller
        // receives null rather than a response.
        if (call != null) {
            call.cancel();
        }
        call = mapiInterFaceAPI.registerDevice(url, generateJSONRequest(jsonObject));
        call.enqueue(new Callback<RegisterDeviceResponseEntity>() {
            @Override
            public void onResponse(Call<RegisterDeviceResponseEntity> call, Response<RegisterDeviceResponseEntity> response) {
                // Any HTTP status outside 200–299 gives null, which is the same result as a
                // transport failure, so callers cannot tell the two apart.
                if (response.isSuccessful()) {
                    Log.i("value::", "isSuccess::" + response.isSuccessful());
                    Log.i("value::", "call.isExecuted()::" + call.toString());
                    Log.i("value::", "call.isCanceled()::" + call.isCanceled());
                    Log.i("value::", "call.toString::" + call.request());
                    Log.i("value::", "response.code()::" + response.code());
                    registerDevice.response(response.body());
                } else {
                    registerDevice.response(null);
                }
            }

            @Override
            public void onFailure(Call<RegisterDeviceResponseEntity> call, Throwable t) {
                Log.i("value::", "call.isExecuted()::" + call.toString());
                Log.i("value::", "call.isCanceled()::" + call.isCanceled());
                Log.i("value::", "call.toString::" + call.request());
                Log.i("value::", "Error::" + t.getLocalizedMessage());
                registerDevice.response(null);
            }
        });

    }

    /**
     * This method merges the given fields into the common request and returns it as a Gson JsonObject
     */
    private static JsonObject generateJSONRequest(JSONObject jsonObject) {
        JSONObject request = null;
        try {
            request = generateCommonJsonRequest(activity);
            if (jsonObject != null) {
                // Caller keys are written after the common ones, so a caller key with the same
                // name, for example "appVersion", replaces the common value.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    request.put(key, jsonObject.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Converts the org.json object to a Gson JsonObject by serialising it to a string and
        // parsing it again, because the Retrofit interface takes the Gson type.
        return (JsonObject) new JsonParser().parse(request.toString());
    }

    /**
     * This method returns the request fields common to every call
     */
    public static JSONObject generateCommonJsonRequest(Context context) throws JSONException, UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        json.put("deviceType", "android");
        json.put("appVersion", CommonParamsUtil.getVersion(context));
        json.put("deviceToken", CommonParamsUtil.getAndroidId(context));
        // A token is requested only when the cached value is empty, and a non-empty token is then
        // reused on every later call. If Firebase returns an empty token, the empty value is
        // stored and the next call tries again.
        if (TextUtils.isEmpty(ApplicationPreferences.getValue("pushId", "", context)))
            ApplicationPreferences.setValue("pushId", getRegistrationToken(context), context);
        json.put("pushNotificationId", ApplicationPreferences.getValue("pushId", "", context));
        // The time is formatted as fourteen digits with no separators: a four-digit year, then two
        // digits each for month, day, 24-hour hour, minute and second.
        json.put("UTCDateTime", localToGMT());
        return json;
    }

    /**
     * Receives the parsed body, or null when the HTTP status is not successful or the call failed
     * or was cancelled.
     */
    public interface RegisterDevice {
        void response(RegisterDeviceResponseEntity responseEntity);
    }
    /**
     * This method used to returns the registration push token of device
     * @param context: application context
     * @return token: device push registration token
     */
    public static String getRegistrationToken(Context context) {
        String token = "";
        // Asks Firebase only when a FirebaseApp has been initialised; otherwise the result is "".
        // FirebaseInstanceId.getToken returns null while a token is still being generated, so
        // callers may receive null as well as "".
        if (!FirebaseApp.getApps(context).isEmpty()) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        // Logs only whether a token exists, never the token itself.
        Log.d("PushNotificationToken", "Token available: " + !TextUtils.isEmpty(token));
        return token;
    }
    public static String localToGMT() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        // Setting the zone makes the output UTC whatever the device zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
}
