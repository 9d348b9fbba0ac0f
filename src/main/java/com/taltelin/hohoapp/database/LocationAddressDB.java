/*
 * Keeps a history of looked-up locations in the "location_history" table, one row per address
 * text. insert stamps each row with the current local date and time as year-first text. If the
 * address is already stored, it updates that row instead of adding one. The two select methods
 * return rows newest first by sorting that text. Every method opens the database, does its work
 * and closes it before returning.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.taltelin.hohoapp.model.LocationHistoryEntity;

import java.util.ArrayList;
import java.util.Locale;

public class LocationAddressDB {

    private static String TBL_DB = "location_history";
    private static String KEY_LOC_ID = "loc_id";
    private static String KEY_LATTITUDE = "loc_lat";
    private static String KEY_LONGITUDE = "loc_long";
    private static String KEY_LOC_ADDRESS = "loc_address";
    private static String KEY_DATE = "date";

    SQLiteDatabase database;
    DatabaseHelper helper;

    /**
     * gtwDb names the database passed to DatabaseHelper.
     */
    public LocationAddressDB(Context context, String gtwDb) {
        helper = new DatabaseHelper(context, gtwDb);
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }


    /**
     * An upsert keyed on the exact address text. It returns the number of rows updated when the
     * address exists, and otherwise the new row id, or -1 on failure. Coordinates and date are
     * overwritten, so looking up an address again moves it to the top of the history.
     */
    public long insert(double latitude, double longitude, String locAddress) {
        long l = 0;
        ContentValues contentValues = new ContentValues();
        open();

        Time myTime = new Time(Time.getCurrentTimezone());
        myTime.setToNow();
        int currentDay = myTime.monthDay; // Exp: 14
        // Time.month counts from 0, so one is added to get the calendar month.
        int currentMonth = myTime.month + 1; // Exp: 6
        int currentYear = myTime.year; // Exp: 2015
        // Gives 24-hour time with each field padded to two digits, so nine o'clock, five minutes
        // and three seconds becomes "09:05:03".
        String currentDateTime = myTime
                .format("%H:%M:%S");// Exp: 10:12:55
        // Year first and zero-padded, so that a sort on this text is in time order.
        String deptDetailTime = String.format(Locale.US, "%d/%02d/%02d : %s", currentYear, currentMonth, currentDay, currentDateTime);

        // Looks up the address first to choose between update and insert. The address is bound as
        // an argument rather than joined into the SQL.
        String SEL_PRODUCTS_FAVS = "select * from " + TBL_DB + " where " + KEY_LOC_ADDRESS + "=?";
        Cursor cursor = database.rawQuery(SEL_PRODUCTS_FAVS, new String[]{locAddress});
        int i = cursor.getCount();

        if (i > 0) {
            String whereClause = KEY_LOC_ADDRESS + "=?";
            contentValues.put(KEY_LATTITUDE, latitude);
            contentValues.put(KEY_LONGITUDE, longitude);
            contentValues.put(KEY_LOC_ADDRESS, locAddress);
            contentValues.put(KEY_DATE, deptDetailTime);
            // Each branch closes the cursor before the database is closed below.
            l = database.update(TBL_DB, contentValues, whereClause, new String[]{locAddress});
            cursor.close();
        } else {
            contentValues.put(KEY_LATTITUDE, latitude);
            contentValues.put(KEY_LONGITUDE, longitude);
            contentValues.put(KEY_LOC_ADDRESS, locAddress);
            contentValues.put(KEY_DATE, deptDetailTime);
            l = database.insertWithOnConflict(TBL_DB, null, contentValues, SQLiteDatabase.CONFLICT_NONE);
            cursor.close();
        }
        close();
        return l;
    }

    /**
     * Latest first: the DESC sort compares the year-first date text. A limit of 0 returns no rows.
     * A negative limit means no upper bound in SQLite.
     */
    public ArrayList<LocationHistoryEntity> selectData(int limit) {
        // limit is an int joined into the SQL, so the LIMIT clause is always a plain number.
        ArrayList<LocationHistoryEntity> arrCatEntity = new ArrayList<LocationHistoryEntity>();
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB + " ORDER BY " + KEY_DATE
                + " DESC limit " + limit;
        int id = 0;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        LocationHistoryEntity locationHistoryEntity;
        id = cursor.getCount();
        if (id > 0) {
            cursor.moveToFirst();
            do {
                locationHistoryEntity = new LocationHistoryEntity();
                // The row id is read back here even though insert never sets it, so its value
                // comes from the table itself.
                locationHistoryEntity.setId(cursor.getInt(cursor.getColumnIndex(KEY_LOC_ID)));
                locationHistoryEntity.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_LATTITUDE)));
                locationHistoryEntity.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));
                locationHistoryEntity.setLocAddress(cursor.getString(cursor.getColumnIndex(KEY_LOC_ADDRESS)));
                locationHistoryEntity.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                arrCatEntity.add(locationHistoryEntity);
            } while (cursor.moveToNext());
        } else {
            arrCatEntity.clear();
        }
        cursor.close();
        close();
        return arrCatEntity;
    }

    /**
     * Uses the same mapping as selectData but without a LIMIT clause, returning every row newest
     * first. An empty table gives an empty list.
     */
    public ArrayList<LocationHistoryEntity> selectAllData() {
        ArrayList<LocationHistoryEntity> arrCatEntity = new ArrayList<LocationHistoryEntity>();
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB + " ORDER BY " + KEY_DATE + " DESC";
        int id = 0;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        LocationHistoryEntity locationHistoryEntity;
        id = cursor.getCount();
        if (id > 0) {
            cursor.moveToFirst();
            do {
                locationHistoryEntity = new LocationHistoryEntity();
                locationHistoryEntity.setId(cursor.getInt(cursor.getColumnIndex(KEY_LOC_ID)));
                locationHistoryEntity.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_LATTITUDE)));
                locationHistoryEntity.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));
                locationHistoryEntity.setLocAddress(cursor.getString(cursor.getColumnIndex(KEY_LOC_ADDRESS)));
                locationHistoryEntity.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                arrCatEntity.add(locationHistoryEntity);
            } while (cursor.moveToNext());
        } else {
            arrCatEntity.clear();
        }
        cursor.close();
        close();
        return arrCatEntity;
    }

    /**
     * Counts by fetching all rows and asking the cursor for its size.
     */
    public int getCount() {
        int count = 0;
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        count = cursor.getCount();
        cursor.close();
        close();
        return count;
    }
}
