/*
 * Sends a registration check through Retrofit and reports the result to a checkRegisterResp
 * callback. The org.json input goes through UDF.convertJSONobjectToJsonObject and is passed with
 * URLs.checkRegistration to InterFaceAPI.checkRegistration. The call is kept in a static field, so
 * starting a new check cancels one still pending.
 */
package com.taltelin.hohoapp.parser;

import com.taltelin.hohoapp.model.checkregistration.CheckRegistrationResponseEntity;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckRegistrationParser {

    /**
     * Shared by all invocations, this field holds only the most recent call.
     */
    static Call<CheckRegistrationResponseEntity> call;

    public interface checkRegisterResp {
        void response(CheckRegistrationResponseEntity checkRegistrationResponseEntity);
    }

    public static void checkRegistration(JSONObject jsonObject, final checkRegisterResp checkRegisterResp) {
        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI myInterface = retrofit.create(InterFaceAPI.class);
        String url = URLs.checkRegistration;
        // Cancel any pending request before starting a new one
        if (call != null) {
            // Retrofit reports a cancelled enqueued call through onFailure, so the earlier
            // caller's callback still fires, with null.
            call.cancel();
        }
        call = myInterface.checkRegistration(url, UDF.convertJSONobjectToJsonObject(jsonObject));

        call.enqueue(new Callback<CheckRegistrationResponseEntity>() {
            @Override
            public void onResponse(Call<CheckRegistrationResponseEntity> call, Response<CheckRegistrationResponseEntity> response) {
                if (response.isSuccessful()) {
                    checkRegisterResp.response(response.body());
                } else {
                    checkRegisterResp.response(null);
                }
            }

            @Override
            public void onFailure(Call<CheckRegistrationResponseEntity> call, Throwable t) {
                // Transport failures, including cancellation, and non-success statuses all deliver
                // null.
                checkRegisterResp.response(null);
            }
        });
    }
}
