/*
 * Drives the notification features under Robolectric: it opens the list from the home screen and
 * checks it against the local NotificationDB, hands messaging-service intents straight to the two
 * listener services, and checks that a refreshed token reaches the server's device records.
 * Results are read back through Robolectric shadows of NotificationManager, Notification and
 * PendingIntent rather than by tapping anything.
 */
package com.taltelin.hohoapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.pushnotification.MyFcmListenerService;
import com.taltelin.hohoapp.pushnotification.MyInstanceIDListenerService;
import com.taltelin.hohoapp.pushnotification.NotificationListActivity;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications list, push, and the components nothing starts.
 */
public class NotificationTest extends AppTest {

    @Test
    public void whatsOnListsTheServersNotificationsNewestFirst() {
        tapHomeTile(guestHome(), "WON");
        NotificationListActivity list = follow(NotificationListActivity.class);
        RecyclerView rows = list.findViewById(R.id.notification_list);
        // The wait needs an adapter holding at least two rows, so the ordering loop below has at
        // least one neighbouring pair to compare.
        runUntil("notifications", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        List<com.taltelin.hohoapp.model.notification.Notification> stored = new NotificationDB(list, "hoho.sqlite").getNotificationList();
        assertEquals(stored.size(), rows.getAdapter().getItemCount());
        // Each pair must compare with the earlier row's datetime greater than or equal to the
        // later one's. Equal datetimes pass, so ties in either order are accepted.
        for (int i = 1; i < stored.size(); i++) {
            assertTrue(stored.get(i - 1).getDatetime().compareTo(stored.get(i).getDatetime()) >= 0);
        }
        settle(200);
        assertTrue(texts(list).contains(stored.get(0).getTitle()));
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheList() {
        // The extras are shaped like an incoming data message. The "Message" entry holds JSON, and
        // its inner "message" field is what must appear as the notification text.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("Message", "{\"message\":\"Night bus tour tonight\"}");
        // create() then startCommand() deliver the intent as if the system had started the
        // service, with no flags and start id 1.
        ServiceController.of(new MyFcmListenerService(), message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Night bus tour tonight", shadowOf(shown).getContentText());
        // getSavedIntent reads the intent wrapped in the content PendingIntent, so the tap target
        // is checked without launching anything.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationListActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("pushNotification"));
    }

    @Test
    public void aDataMessageWithoutAMessageEntryShowsNoNotification() {
        // This message has only another key and no "Message" entry, so the service must post
        // nothing.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("Sync", "routes");
        ServiceController.of(new MyFcmListenerService(), message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aRefreshedTokenIsKeptAndRegisteredWithTheServer() {
        ServiceController.of(new MyInstanceIDListenerService(), new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = ApplicationPreferences.getValue("pushId", RuntimeEnvironment.getApplication());
        assertNotNull(token);
        String deviceId = CommonParamsUtil.getAndroidId(RuntimeEnvironment.getApplication());
        // Registration with the server completes later than the token write, so the test polls
        // until the Backend store holds a record keyed by this device's Android ID.
        runUntil("device registration", () -> Backend.store.devices.containsKey(deviceId));
        assertEquals(token, Backend.store.devices.get(deviceId).get("pushNotificationId").getAsString());
    }

    @Test
    public void theComponentsNothingStartsAreRegistered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException for an activity the manifest does not
        // declare, which is why the method declares Exception.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, LaunchTourActivity.class), 0));
    }
}
