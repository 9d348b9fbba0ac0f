/*
 * Submits login credentials asynchronously with Retrofit and reports the parsed
 * LoginResponseEntity, or null, to a LoginResp callback. A static Call field tracks the latest
 * request, so starting a new login cancels the previous one.
 */
package com.taltelin.hohoapp.parser;

import com.taltelin.hohoapp.model.login.LoginResponseEntity;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginParser {

    public interface LoginResp {

        void response(LoginResponseEntity response);

    }

    /**
     * Shared across all calls to loginDetails; it holds the most recently enqueued login request.
     */
    private static Call<LoginResponseEntity> call;

    public static void loginDetails(JSONObject jsonObject, final LoginResp loginResp) {

        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI request = retrofit.create(InterFaceAPI.class);
        String signInUrl = URLs.signInUrl;
        // Only one login request may be in flight at a time
        if (call != null)
            call.cancel();
        // The org.json object is converted by UDF before being used as the request body.
        call = request.login(signInUrl, UDF.convertJSONobjectToJsonObject(jsonObject));

        call.enqueue(new Callback<LoginResponseEntity>() {
            @Override
            public void onResponse(Call<LoginResponseEntity> call, Response<LoginResponseEntity> response) {


                if (response.isSuccessful()) {
                    loginResp.response(response.body());
                } else {
                    loginResp.response(null);
                }


            }

            @Override
            public void onFailure(Call<LoginResponseEntity> call, Throwable t) {

                // A request cancelled because a newer login started ends here without calling
                // back, so only the newest request reports a result.
                if (call.isCanceled())
                    return;
                loginResp.response(null);
            }
        });


    }
}
