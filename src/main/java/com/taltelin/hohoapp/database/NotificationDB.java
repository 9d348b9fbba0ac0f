/*
 * Stores notifications in the "notifications" table and keeps, in SharedPreferences, the date-time
 * text of the last notification update. Each database method gets a database from the helper, does
 * one operation and closes it, so no handle outlives a call. When no timestamp is stored, or after
 * clear(), the timestamp falls back to three months before the current time.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.notification.Notification;
import com.taltelin.hohoapp.utility.ConstantUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationDB {

    private SQLiteDatabase database;

    private DatabaseHelper helper;

    private Context context;

    private static String TBL_DB = "notifications";
    private static String COLUMN_NAME_ID = "id";
    private static String COLUMN_NAME_TITLE = "title";
    private static String COLUMN_NAME_DESCRIPTION = "description";
    private static String COLUMN_NAME_TYPE = "type";
    private static String COLUMN_NAME_DATETIME = "datetime";

    public NotificationDB(@NonNull Context context, @NonNull String dbName) {
        this.context = context;
        this.helper = new DatabaseHelper(context, dbName);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(@NonNull Notification notification) {

        database = helper.getWritableDatabase();
        long insertId = database.insert(TBL_DB, null, prepareContentValues(notification));
        database.close();

        return insertId;
    }

    @NonNull
    public List<Notification> getNotificationList() {
        List<Notification> notificationList = new ArrayList<>();
        database = helper.getReadableDatabase();
        // Sorted by datetime text in descending order, which is newest first only when the stored
        // text sorts in time order. The while loop starts before the first row, so an empty table
        // yields an empty list.
        Cursor cursor = database.query(TBL_DB, null, null, null, null, null, COLUMN_NAME_DATETIME + " DESC");
        while (cursor.moveToNext()) {
            notificationList.add(fetchNotificationFromCursor(cursor));
        }
        cursor.close();
        database.close();

        return notificationList;
    }

    public void removeUserSpecificNotifications() {

        database = helper.getReadableDatabase();
        // LIKE with no wildcards matches the type USER exactly, except that SQLite's LIKE ignores
        // ASCII case, so rows typed "user" are removed too.
        database.delete(TBL_DB, COLUMN_NAME_TYPE + " LIKE ?", new String[]{"USER"});
        database.close();

    }

    public void clear() {
        database = helper.getWritableDatabase();
        database.delete(TBL_DB, null, null);
        database.close();
        // Resetting stores a fresh three-months-back stamp, so the next update after clearing
        // starts from there.
        resetLastUpdatedDateTime();

    }

    /**
     * When nothing is stored, the default is computed on each call and is not saved, so repeated
     * calls move forward with the clock.
     */
    public String getLastUpdatedDateTime() {
        String dateTime = getSharedPreferences().getString("notification.updated.date", null);
        if (dateTime == null) {
            return getDefaultUpdatedDateTime();
        } else {
            return dateTime;
        }
    }

    private void resetLastUpdatedDateTime() {
        setLastUpdatedDateTime(getDefaultUpdatedDateTime());
    }

    public void setLastUpdatedDateTime(@NonNull String dateTime) {
        getSharedPreferences().edit().putString("notification.updated.date", dateTime).apply();
    }

    @NonNull
    private String getDefaultUpdatedDateTime() {
        // three months back is default
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        // The pattern gives year-month-day followed by 24-hour time, each field zero-padded,
        // formatted in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(calendar.getTime());
    }

    @NonNull
    private ContentValues prepareContentValues(@NonNull Notification notification) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, notification.getId());
        values.put(COLUMN_NAME_TITLE, notification.getTitle());
        values.put(COLUMN_NAME_DESCRIPTION, notification.getDescription());
        values.put(COLUMN_NAME_TYPE, notification.getType());
        values.put(COLUMN_NAME_DATETIME, notification.getDatetime());
        return values;
    }

    @NonNull
    private Notification fetchNotificationFromCursor(@NonNull Cursor cursor) {
        Notification notification = new Notification();
        // The id column is read back as text, whatever type getId supplied on insert.
        notification.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
        notification.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
        notification.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION)));
        notification.setType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
        notification.setDatetime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATETIME)));
        return notification;
    }

    /**
     * Opens the private preferences file named by ConstantUtil.Prefrences.NOTIFICATION, which
     * holds the "notification.updated.date" key.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(ConstantUtil.Prefrences.NOTIFICATION, Context.MODE_PRIVATE);
    }
}
