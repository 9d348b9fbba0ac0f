/*
 * Sends the app upgrade request through Retrofit and passes its parsed response to a callback.
 * getAppApgrade builds the URLs.upgradeUrl query from the device language, the type "android", the
 * device id and the app version, then enqueues it. The callback receives either the body or null.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.model.appapgrade.AppUpgradeResponseEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AppUpgradeParser {

    public interface getAppUpgradeResponse {
        void appUpgradeResponse(AppUpgradeResponseEntity appDataUpgradeResponse);
    }

    /**
     * The call runs in the background, and this method returns before any result is delivered.
     */
    public static void getAppApgrade(Activity requestCallBack, final getAppUpgradeResponse appDataUpgradeResponse) {
        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI myInterface = retrofit.create(InterFaceAPI.class);
        Call<AppUpgradeResponseEntity> call = myInterface.getAppApgrade(URLs.upgradeUrl + "?language=" + CommonParamsUtil.getLanguage(requestCallBack) + "&devicetype=android&devicetoken=" + CommonParamsUtil.getAndroidId(requestCallBack) + "&appversion=" + CommonParamsUtil.getVersion(requestCallBack));
        call.enqueue(new Callback<AppUpgradeResponseEntity>() {
            @Override
            public void onResponse(Call<AppUpgradeResponseEntity> call, Response<AppUpgradeResponseEntity> response) {
                if (response.isSuccessful()) {
                    appDataUpgradeResponse.appUpgradeResponse(response.body());
                } else {
                    // A non-success status yields null, the same value delivered on a network
                    // failure.
                    appDataUpgradeResponse.appUpgradeResponse(null);
                }
            }

            @Override
            public void onFailure(Call<AppUpgradeResponseEntity> call, Throwable t) {
                // Failures are not passed on; the callback only sees null.
                appDataUpgradeResponse.appUpgradeResponse(null);
            }
        });
    }

}
