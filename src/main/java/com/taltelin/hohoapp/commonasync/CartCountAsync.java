/*
 * Fetches the cart item count for a device in the background and broadcasts it on the default
 * EventBus as a sticky Integer. Subscribers that register later still get the latest count. The
 * full response is also returned from doInBackground.
 */
package com.taltelin.hohoapp.commonasync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.parser.CartCountParser;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.URLs;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class CartCountAsync extends AsyncTask<Void, Void, RegisterResponse> {
    private String deviceId;
    private Context context ;
    private RegisterResponse registerResponse;


    public CartCountAsync(@NonNull Context context, @NonNull String deviceId) {
        this.context = context;
        // A null device id is replaced with the Android id from CommonParamsUtil.
        if (deviceId != null){
            this.deviceId = deviceId;
        } else {
            this.deviceId = CommonParamsUtil.getAndroidId(context);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected RegisterResponse doInBackground(Void... params) {

        try {
            registerResponse = CartCountParser.cartParser(context, URLs.cartCountUrl, deviceId);
            if (registerResponse != null && !TextUtils.isEmpty(registerResponse.getCartCount())) {
                // Post the updated cart count.
                int cartCount = Integer.parseInt(registerResponse.getCartCount());
                // postSticky replaces any earlier sticky Integer, so only the last count is kept.
                // It is posted from the background thread, and subscribers choose their delivery
                // thread. An empty or missing count posts nothing.
                EventBus.getDefault().postSticky(cartCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registerResponse;
    }
}
