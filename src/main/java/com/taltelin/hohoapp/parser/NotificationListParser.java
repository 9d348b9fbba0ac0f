/*
 * Synchronizes notifications from the server into the local NotificationDB incrementally. The
 * last-updated timestamp stored in the database is sent as lastupdateddate, and the server's reply
 * is inserted row by row. The new timestamp returned by the server is saved for the next request.
 * The work is asynchronous through Retrofit, and an optional callback is told when the attempt
 * ends, whatever its outcome.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.model.notification.Notification;
import com.taltelin.hohoapp.model.notification.NotificationResponseEntity;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.InterFaceAPI;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NotificationListParser {


    /**
     * Signals only that the sync attempt finished, not whether it succeeded or whether anything
     * was stored.
     */
    public interface NotificationParserCallback {
        void onComplete();
    }

    public static void getNotificationList(final Context context, @Nullable final NotificationParserCallback callback) {

        final NotificationDB notificationDB = new NotificationDB(context, CommonParamsUtil.getDatabaseName(context));
        // This value drives the incremental fetch; whatever the database returns is put into the
        // query unchanged.
        String lastUpdatedDate = notificationDB.getLastUpdatedDateTime();
        Retrofit retrofit = RequestUtil.setURLinRetrofit("http://appdata.example/");
        InterFaceAPI requestData = retrofit.create(InterFaceAPI.class);
        String notificationUrl = URLs.notificationListUrl + "?" + "language=" + CommonParamsUtil.getLanguage(context) + "&lastupdateddate=" + lastUpdatedDate + "&devicetype=android&devicetoken="
                + CommonParamsUtil.getAndroidId(context) + "&appversion=" + CommonParamsUtil.getVersion(context)+
                "&userid=" + CommonParamsUtil.getUserId(context)+"&pushid=" + ApplicationPreferences.getValue("pushId", context);


        Call<NotificationResponseEntity> call = requestData.getNotificationList(notificationUrl);
        call.enqueue(new Callback<NotificationResponseEntity>() {
            @Override
            public void onResponse(Call<NotificationResponseEntity> call, Response<NotificationResponseEntity> response) {
                if (response.isSuccessful()) {
                    NotificationResponseEntity notificationResponseEntity = response.body();
                    // The stored timestamp is advanced only when at least one notification arrives
                    // and the server sent a non-empty date. An empty reply therefore leaves the
                    // next request asking from the same point.
                    if (notificationResponseEntity != null && notificationResponseEntity.getNotifications() != null && notificationResponseEntity.getNotifications().size() > 0) {
                        if (!TextUtils.isEmpty(notificationResponseEntity.getLastupdateddate())) {
                            notificationDB.setLastUpdatedDateTime(notificationResponseEntity.getLastupdateddate());
                        }
                        for (Notification notification : notificationResponseEntity.getNotifications()) {
                            // Each insert is wrapped separately, so a row that fails to insert is
                            // logged and the rest are still stored.
                            try {
                                notificationDB.insert(notification);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                // The callback runs on every completed response, including HTTP errors and empty
                // lists, as well as on failure, so a caller waiting on it is released on both
                // paths.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(Call<NotificationResponseEntity> call, Throwable t) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

    }


}
