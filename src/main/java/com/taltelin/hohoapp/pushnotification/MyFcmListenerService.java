/*
 * Receives Firebase Cloud Messaging data messages and turns each one that carries a "Message"
 * entry into a system notification. onMessageReceived reads that entry as a JSON string, maps it
 * with Gson onto a PushNotificationEntity and passes it to generateNotification.
 * generateNotification wraps an intent for NotificationListActivity in a PendingIntent and hands
 * both to PushNotification.generateSimpleNotification for display. Messages with an empty data
 * map, or with no "Message" key, are only logged.
 */
package com.taltelin.hohoapp.pushnotification;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
	private static final String TAG = "FCM_Notification";
	PushNotificationEntity pushNotificationEntity;
	PendingIntent onNotificationClickIntent, positiveClickIntent, negativeClickIntent;

	public MyFcmListenerService() {

	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Log.d(TAG, "From: " + remoteMessage.getFrom());
		Log.d(TAG, "Payload: " + remoteMessage.getData());

		// Parse the payload here
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			Map<String, String> payloadContent = remoteMessage.getData();
			if (payloadContent.containsKey("Message")) {
				String message = payloadContent.get("Message");
				Gson gson = new Gson();
				pushNotificationEntity = new PushNotificationEntity();
				pushNotificationEntity = gson.fromJson(message, PushNotificationEntity.class);
				// Call your notification generation functions with the push notification entity object
				generateNotification(pushNotificationEntity);
			}
		}
	}

	private void generateNotification(PushNotificationEntity pushNotificationEntity) {
		Intent onNotificationClickIntentObj = new Intent(this, NotificationListActivity.class);
		// NotificationListActivity.onNewIntent looks for this extra key and reloads its list when
		// it finds it.
		onNotificationClickIntentObj.putExtra("pushNotification", "pushNotification");
		onNotificationClickIntentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the current time in milliseconds cast to int, so taps made at
		// different moments map to separate PendingIntents. FLAG_UPDATE_CURRENT lets a matching
		// existing PendingIntent take the new extras.
		onNotificationClickIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), onNotificationClickIntentObj, PendingIntent.FLAG_UPDATE_CURRENT);
		positiveClickIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), onNotificationClickIntentObj, PendingIntent.FLAG_UPDATE_CURRENT);
		negativeClickIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), onNotificationClickIntentObj, PendingIntent.FLAG_UPDATE_CURRENT);
		PushNotification.generateSimpleNotification(getApplicationContext(), pushNotificationEntity, onNotificationClickIntent);
	}
}
