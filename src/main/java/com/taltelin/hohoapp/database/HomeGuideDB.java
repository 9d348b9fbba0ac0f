/*
 * Caches home-guide entries, keyed by screen code, in the "homeguide" table and rebuilds them as a
 * HomeGuideResponseEntity holding one Guidelist per row plus a single last-updated date. Methods
 * open the database, do their work and close it. open() opens only when no handle is held, and
 * close() clears the handle, so the pair can be called repeatedly. insert keeps the first row for
 * a code, updateData overwrites it, and getLastUpdatedDate checks that the table exists before
 * reading.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.model.homeguide.HomeGuideResponseEntity;

import java.util.ArrayList;

public class HomeGuideDB {

    private static String TBL_DB = "homeguide";
    private static String KEY_CODE = "screencode";
    private static String KEY_SORTORDER = "sortorder";
    private static String KEY_IMAGEURL = "imageurl";
    private static String KEY_TITLE = "title";
    private static String KEY_LASTUPDATEDDATE = "lastupdateddate";

    SQLiteDatabase database;
    DatabaseHelper helper;

    public HomeGuideDB(Context context, String gtwDb) {
        helper = new DatabaseHelper(context, gtwDb);
    }

    public void open() throws SQLException {
        // Opens only after close() has set the field back to null; calling open() again while a
        // handle is held reuses that handle.
        if (helper.getDatabaseName()!=null && database==null){
            database = helper.getWritableDatabase();
        }
    }

    public void close() {
        database.close();
        // Nulling the handle is what lets the next open() fetch a fresh database.
        database=null;
    }

    /**
     * Inserts only when the screen code is new. If the code already exists, its row is left
     * untouched and the method returns 0. Otherwise it returns the new row id, or -1 on failure.
     */
    public long insert(String screencode, int sortorder, String imageurl, String title, String lastupdated) {

        long l = 0;

        open();

        int i;
        String SEL_PRODUCTS_FAVS = "SELECT * FROM " + TBL_DB + " where " + KEY_CODE + "=?";
        Cursor cursor = database.rawQuery(SEL_PRODUCTS_FAVS, new String[]{String.valueOf(screencode)});
        i = cursor.getCount();
        if (i > 0) {
            cursor.close();
        } else {
            cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CODE, screencode);
            contentValues.put(KEY_SORTORDER, sortorder);
            contentValues.put(KEY_IMAGEURL, imageurl);
            contentValues.put(KEY_TITLE, title);
            contentValues.put(KEY_LASTUPDATEDDATE, lastupdated);
            l = database.insertWithOnConflict(TBL_DB, null, contentValues, SQLiteDatabase.CONFLICT_NONE);
        }
        close();

        return l;
    }

    /**
     * Works as an upsert on screen code. It returns the number of rows updated when the code
     * exists, or the new row id when it does not.
     */
    public long updateData(String screencode, int sortorder, String imageurl, String title, String lastupdated) {
        open();
        long l = 0;
        ContentValues cv = new ContentValues();
        cv.put(KEY_CODE, screencode);
        cv.put(KEY_SORTORDER, sortorder);
        cv.put(KEY_IMAGEURL, imageurl);
        cv.put(KEY_TITLE, title);
        cv.put(KEY_LASTUPDATEDDATE, lastupdated);
        int searchid = 0;
        String[] whereArgs = new String[]{String.valueOf(screencode)};
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_CODE + "=?";
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, whereArgs);
        searchid = cursor.getCount();
        cursor.close();
        if (searchid > 0) {
            String whereClause = KEY_CODE + "=?";
            l = database.updateWithOnConflict(TBL_DB, cv, whereClause, whereArgs, SQLiteDatabase.CONFLICT_NONE);
        } else {
            // cv already carries the code from above, so this put sets the same value again.
            cv.put(KEY_CODE, screencode);
            l = database.insertWithOnConflict(TBL_DB, null, cv, SQLiteDatabase.CONFLICT_NONE);
        }
        close();
        return l;
    }

    public HomeGuideResponseEntity selectData() {
        HomeGuideResponseEntity homeGuideResponseEntity = new HomeGuideResponseEntity();
        ArrayList<Guidelist> arrguideList = new ArrayList<Guidelist>();
        open();
        // Rows come back sorted by sortorder, so the guide list follows that order.
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB + " ORDER BY " + KEY_SORTORDER;
        int id;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        id = cursor.getCount();
        if (id > 0 && cursor.moveToFirst()) {
            cursor.moveToFirst();
            do {
                Guidelist guidelist = new Guidelist();
                guidelist.setScreencode(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
                guidelist.setSortorder(cursor.getInt(cursor.getColumnIndex(KEY_SORTORDER)));
                guidelist.setImageurl(cursor.getString(cursor.getColumnIndex(KEY_IMAGEURL)));
                guidelist.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                arrguideList.add(guidelist);
                // This is set once per row, so the entity ends up with the date of the last row in
                // sortorder.
                homeGuideResponseEntity.setLastupdateddate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
            } while (cursor.moveToNext());
            // The guide list is set only when rows exist. On an empty table the returned entity
            // keeps whatever guidelist it was constructed with.
            homeGuideResponseEntity.setGuidelist(arrguideList);
        } else {
            arrguideList.clear();
        }
        cursor.close();
        close();
        return homeGuideResponseEntity;
    }

    public int getCount() {
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB;
        int id;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        id = cursor.getCount();
        cursor.close();
        close();
        return id;
    }

    /**
     * Deletes only rows where the code, image URL and title all match, and returns the count
     * removed. String.valueOf turns a null argument into the text "null", which must then match
     * literally.
     */
    public long deleteData(String screencode, String imageurl, String title) {
        long l = 0;
        open();
        String whereClause = KEY_CODE + "=? AND " + KEY_IMAGEURL + "=? AND " + KEY_TITLE + "=?";
        String[] whereArgs = new String[]{String.valueOf(screencode), String.valueOf(imageurl), String.valueOf(title)};
        l = database.delete(TBL_DB, whereClause, whereArgs);
        close();
        return l;
    }

    /**
     * Clears the whole table; close runs only while the handle is still open.
     */
    public void deleteHomeGuide() {
        open();
        database.delete(TBL_DB, null, null);
        if (database.isOpen()) {
            close();
        }
    }

    /**
     * Returns the date from one row picked without any ORDER BY. It returns null when the table is
     * missing or empty.
     */
    public String getLastUpdatedDate() {
        boolean availableDb;
        String lastUpdatedDate = null;
        open();
        availableDb = isTableExist();
        if (availableDb) {
            String SEL_LASTUPDATEDDATE = "SELECT " + KEY_LASTUPDATEDDATE + " FROM " + TBL_DB + " limit 1 ";
            Cursor cursor = database.rawQuery(SEL_LASTUPDATEDDATE, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdatedDate = cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE));
            }
            cursor.close();
        }
        close();
        return lastUpdatedDate;
    }

    /**
     * Needs an open database; getLastUpdatedDate calls open() first. It looks the table name up in
     * sqlite_master, so a database without the table gives false instead of a query error.
     */
    public boolean isTableExist() {
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                + TBL_DB + "'", null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
