/*
 * Fetches the app configuration asynchronously through Retrofit and reports it through a callback.
 * getAppConfigData builds a query from the language, the device type "android", the device id and
 * the app version, all taken from CommonParamsUtil. It then enqueues the call and hands the parsed
 * body to getAppConfigDataResponse, or null when the HTTP status is not successful or the request
 * fails.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.model.appconfigdata.AppConfigResponseEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AppConfigDataParser {

    /**
     * Receives the result on completion. A null argument covers both a non-success HTTP status and
     * a transport failure, so the two cannot be told apart here.
     */
    public interface getAppConfigDataResponse {
        void appAppConfigDataResponse(AppConfigResponseEntity appDataConfigResponse);
    }

    /**
     * Returns as soon as the call is enqueued; the result arrives later through the callback.
     */
    public static void getAppConfigData(Activity requestCallBack, final getAppConfigDataResponse appDataConfigResponse) {
        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI myInterface = retrofit.create(InterFaceAPI.class);
        Call<AppConfigResponseEntity> call = myInterface.getAppDataUpconfig(URLs.upgradeDataUrl + "?language=" + CommonParamsUtil.getLanguage(requestCallBack) + "&devicetype=android&devicetoken=" + CommonParamsUtil.getAndroidId(requestCallBack) + "&appversion=" + CommonParamsUtil.getVersion(requestCallBack));
        call.enqueue(new Callback<AppConfigResponseEntity>() {
            @Override
            public void onResponse(Call<AppConfigResponseEntity> call, Response<AppConfigResponseEntity> response) {
                if (response.isSuccessful()) {
                    appDataConfigResponse.appAppConfigDataResponse(response.body());
                } else {
                    appDataConfigResponse.appAppConfigDataResponse(null);
                }
            }

            @Override
            public void onFailure(Call<AppConfigResponseEntity> call, Throwable t) {
                appDataConfigResponse.appAppConfigDataResponse(null);
            }
        });
    }
}
