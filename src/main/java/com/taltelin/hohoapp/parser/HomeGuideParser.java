/*
 * Fetches the home guide for a given date asynchronously with Retrofit and hands the parsed
 * HomeGuideResponseEntity to a listener. The full query URL, carrying language, date, device type,
 * Android id and app version, is built here and passed whole to InterFaceAPI.getHomeGuide.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.model.homeguide.HomeGuideResponseEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeGuideParser {


    /**
     * Single-method callback that receives null whenever no usable body is available.
     */
    public interface getHomeGuideResponse {

        void HomeGuideResponse(HomeGuideResponseEntity response);

    }


    public static void getHomeGuide(String date, Activity activity, final getHomeGuideResponse listener) {
        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI request = retrofit.create(InterFaceAPI.class);
        // The date is concatenated as given, so the caller must supply it already in the form the
        // server expects.
        String homeGuideUrl = URLs.homeGuideUrl + "?language=" + CommonParamsUtil.getLanguage(activity) + "&date=" + date + "&devicetype=android" + "&devicetoken=" + CommonParamsUtil.getAndroidId(activity) + "&appversion=" + CommonParamsUtil.getVersion(activity);
        Call<HomeGuideResponseEntity> call = request.getHomeGuide(homeGuideUrl);
        call.enqueue(new Callback<HomeGuideResponseEntity>() {
            @Override
            public void onResponse(Call<HomeGuideResponseEntity> call, Response<HomeGuideResponseEntity> response) {
                // An HTTP error status and a transport failure both reach the listener as null, so
                // callers cannot tell them apart.
                if (response.isSuccessful()) {
                    listener.HomeGuideResponse(response.body());
                } else {
                    listener.HomeGuideResponse(null);
                }
            }

            @Override
            public void onFailure(Call<HomeGuideResponseEntity> call, Throwable t) {
                listener.HomeGuideResponse(null);
            }
        });

    }


}
