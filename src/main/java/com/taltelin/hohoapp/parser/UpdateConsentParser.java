/*
 * Sends a consent update through Retrofit and reports the parsed UpdateConsentResponseEntity, or
 * null, to a caller-supplied UpdateConsentResp. One static Call is shared by all callers, so
 * starting a new request cancels the one still pending.
 */
package com.taltelin.hohoapp.parser;

import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.updateconsent.UpdateConsentResponseEntity;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateConsentParser {

    private static Call<UpdateConsentResponseEntity> call;

    public static void getUpdateConsent(JSONObject requestBody, final UpdateConsentResp updateConsentResp) {
        InterFaceAPI getResponse = RequestUtil.setURLinRetrofit("https://appdata.sightseeing.example/").
                create(InterFaceAPI.class);
        final String method = URLs.updateConsent;
        // Cancelling the previous call makes Retrofit invoke its onFailure, so the earlier caller
        // receives null instead of a result.
        if (call != null)call.cancel();
        call = getResponse.getUpdateConsent(method, UDF.convertJSONobjectToJsonObject(requestBody));
        call.enqueue(new Callback<UpdateConsentResponseEntity>() {

            @Override
            public void onResponse(@NonNull Call<UpdateConsentResponseEntity> call,
                                   @NonNull Response<UpdateConsentResponseEntity> response) {
                // Non-2xx responses and transport failures both map to null, so a null argument is
                // the only failure signal the callback sees.
                if (response.isSuccessful()) updateConsentResp.response(response.body());
                else updateConsentResp.response(null);
            }

            @Override
            public void onFailure(@NonNull Call<UpdateConsentResponseEntity> call,
                                  @NonNull Throwable throwable) {
                updateConsentResp.response(null);
            }
        });
    }

    public interface UpdateConsentResp {
        void response(UpdateConsentResponseEntity responseEntity);
    }
}
