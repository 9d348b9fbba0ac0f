/*
 * Sends a data consent request through Retrofit and passes the parsed reply to a dataConsentResp
 * callback. The JSON input is converted by UDF.convertJSONobjectToJsonObject and sent with
 * URLs.dataConsent. The static call field lets each new request cancel one still in flight.
 */
package com.taltelin.hohoapp.parser;

import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DataConsentParser {

    /**
     * Only the latest call is held; starting a request cancels the previous call and then replaces
     * it.
     */
    static Call<DataConsentResponseEntity> call;

    public interface dataConsentResp {
        void response(DataConsentResponseEntity dataConsentResponseEntity);
    }

    public static void getDataConsent(JSONObject jsonObject, final dataConsentResp dataConsentResp) {
        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI myInterface = retrofit.create(InterFaceAPI.class);
        String url = URLs.dataConsent;
        // Cancel any pending request before starting a new one
        if (call != null) {
            // A cancelled call ends in onFailure, so the superseded callback receives null rather
            // than nothing.
            call.cancel();
        }
        call = myInterface.getDataConsent(url, UDF.convertJSONobjectToJsonObject(jsonObject));

        call.enqueue(new Callback<DataConsentResponseEntity>() {
            @Override
            public void onResponse(Call<DataConsentResponseEntity> call, Response<DataConsentResponseEntity> response) {
                if (response.isSuccessful()) {
                    // A successful status hands over the body; any other outcome hands over null.
                    dataConsentResp.response(response.body());
                } else {
                    dataConsentResp.response(null);
                }
            }

            @Override
            public void onFailure(Call<DataConsentResponseEntity> call, Throwable t) {
                dataConsentResp.response(null);
            }
        });
    }
}
