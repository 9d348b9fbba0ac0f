/*
 * Builds and posts one notification that carries the app name and icons, shows the entity's
 * message as its text and fires the given PendingIntent when tapped. On Android O and later, the
 * channel named by CHANNEL_ID is created before posting, because notifications there are shown
 * only through a registered channel.
 */
package com.taltelin.hohoapp.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taltelin.hohoapp.R;

import java.util.Random;

public class PushNotification {
	/* Variables */
	// Common variable
	public static String CHANNEL_ID = "my_channel_01";

	public static void generateSimpleNotification(Context context, PushNotificationEntity notificationData, PendingIntent onNotificationClickIntent) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo_gt).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(notificationData.getMessage()).setAutoCancel(true).setOngoing(false).setChannelId(CHANNEL_ID).setContentIntent(onNotificationClickIntent); // To dismiss on click

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating a channel whose id already exists does not add a second channel, so running
			// this for every message does no harm.
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Sightseeing Alerts", importance);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// Build the notification and issue it with the notification manager.
		int notificationId = new Random().nextInt();
		// A random id keeps each new notification from replacing an earlier one, unless two draws
		// collide.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}
}
