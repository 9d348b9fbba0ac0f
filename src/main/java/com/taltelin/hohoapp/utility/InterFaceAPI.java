/*
 * Declares a Retrofit service in which every call is a POST to an address passed per call through
 * @Url. Retrofit resolves that argument against the instance's base URL, and an absolute address
 * replaces the base. Responses are turned into the listed entity types by the converter configured
 * on the Retrofit instance.
 */
package com.taltelin.hohoapp.utility;

import com.taltelin.hohoapp.model.appapgrade.AppUpgradeResponseEntity;
import com.taltelin.hohoapp.model.appconfigdata.AppConfigResponseEntity;
import com.taltelin.hohoapp.model.checkregistration.CheckRegistrationResponseEntity;
import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.model.homeguide.HomeGuideResponseEntity;
import com.taltelin.hohoapp.model.login.LoginResponseEntity;
import com.taltelin.hohoapp.model.notification.NotificationResponseEntity;
import com.taltelin.hohoapp.model.registerdevice.RegisterDeviceResponseEntity;
import com.taltelin.hohoapp.model.updateconsent.UpdateConsentResponseEntity;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface InterFaceAPI {

    /**
     * This call and the next three send no request body; only the URL varies.
     */
    @POST
    Call<HomeGuideResponseEntity> getHomeGuide(@Url String url);

    @POST
    Call<NotificationResponseEntity> getNotificationList(@Url String url);

    @POST
    Call<AppConfigResponseEntity> getAppDataUpconfig(@Url String url);

    @POST
    Call<AppUpgradeResponseEntity> getAppApgrade(@Url String url);

    /**
     * This call and every one after it post a Gson JsonObject as the body. A returned Call does
     * nothing until it is executed or enqueued.
     */
    @POST
    Call<CheckRegistrationResponseEntity> checkRegistration(@Url String url, @Body JsonObject object);

    @POST
    Call<DataConsentResponseEntity> getDataConsent(@Url String url, @Body JsonObject object);

    @POST
    Call<RegisterDeviceResponseEntity> registerDevice(@Url String url, @Body JsonObject object);

    @POST
    Call<UpdateConsentResponseEntity> getUpdateConsent(@Url String url, @Body JsonObject object);

    @POST
    Call<LoginResponseEntity> login(@Url String url, @Body JsonObject object);

}
