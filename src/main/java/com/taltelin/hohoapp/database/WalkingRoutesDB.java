/*
 * Wraps the walkingroute SQLite table, which holds a route's id, name, file, color, type,
 * visibility flag and URL, and turns rows into WalkingRouteEntity objects and back. Each data
 * method opens the writable database through the helper, runs its queries on the shared database
 * field and closes it before returning, so no connection stays open between calls. Writes look the
 * id up first: insert skips ids that already exist, while update falls back to inserting. Reads
 * return only rows whose visible column is 'Y', whereas getCount counts every row.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.WalkingRouteEntity;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class WalkingRoutesDB {
    /**
     * Column names for the walkingroute table, used both in the SQL strings and as ContentValues
     * keys below.
     */
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_FILE = "file";
    private static String KEY_COLOR = "color";
    private static String KEY_TYPE = "type";
    private static String KEY_VISIBLE = "visible";
    private static String KEY_URL = "url";
    private static String TBL_DB = "walkingroute";
    /**
     * Set by open() and used by every query; each open() replaces it and close() closes it, so
     * close() needs a prior open().
     */
    SQLiteDatabase database;
    DatabaseHelper helper;

    public WalkingRoutesDB(Context context, String databasePath) {
        helper = new DatabaseHelper(context, databasePath);
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }


    /**
     * Inserts only when no row has this id. For an existing id nothing is written and 0 is
     * returned; otherwise it returns the result of insertWithOnConflict, which is the new row id
     * or -1 if the insert failed.
     */
    public long insert(String id, String name, String file, String color, String type, String visible, String url) {
        long value = 0;
        open();
        Cursor cur = database
                .rawQuery("SELECT * FROM " + TBL_DB + " where "
                        + KEY_ID + "=?", new String[]{String.valueOf(id)});
        int a = cur.getCount();
        if (a > 0) {
            cur.close();
        } else {
            cur.close();
            ContentValues cv = new ContentValues();
            cv.put(KEY_ID, id);
            cv.put(KEY_NAME, name);
            cv.put(KEY_FILE, file);
            cv.put(KEY_COLOR, color);
            cv.put(KEY_TYPE, type);
            cv.put(KEY_VISIBLE, visible);
            cv.put(KEY_URL, url);
            value = database.insertWithOnConflict(TBL_DB, null, cv, SQLiteDatabase.CONFLICT_NONE);
        }
        this.close();
        return value;
    }

    /**
     * Upsert by id: the lookup decides between updating and inserting, so the return value means
     * different things. An existing id "7" gives 1 (rows changed), while a new id gives its new
     * row id, or -1 on a failed insert.
     */
    public long update(String id, String name, String file, String color, String type, String visible, String url) {
        long value = 0;
        open();
        Cursor cur = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ID + "=?", new String[]{String.valueOf(id)});
        // The id goes only into the where clause for an update, and is added to the values just
        // before an insert.
        String whereClause = KEY_ID + "=?";
        ContentValues cv = new ContentValues();
        cv.put(KEY_NAME, name);
        cv.put(KEY_FILE, file);
        cv.put(KEY_COLOR, color);
        cv.put(KEY_TYPE, type);
        cv.put(KEY_VISIBLE, visible);
        cv.put(KEY_URL, url);
        int count = cur.getCount();
        cur.close();
        if (count > 0) {
            value = database.updateWithOnConflict(TBL_DB, cv, whereClause, new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_NONE);
        } else {
            cv.put(KEY_ID, id);
            value = database.insertWithOnConflict(TBL_DB, null, cv, SQLiteDatabase.CONFLICT_NONE);
        }
        this.close();
        return value;
    }

    /**
     * Returns the number of rows removed, or 0 without calling delete when the lookup finds no row
     * with this id.
     */
    public long delete(String id) {
        long value = 0;
        open();
        Cursor cur = database.rawQuery("SELECT * FROM " + TBL_DB + " where "
                + KEY_ID + "=?", new String[]{String.valueOf(id)});
        int count = cur.getCount();
        if (count > 0) {
            String whereClause = KEY_ID + "=?";
            value = database.delete(TBL_DB, whereClause, new String[]{String.valueOf(id)});
        }
        cur.close();
        this.close();
        return value;
    }

    /**
     * Returns rows that match the id and are also marked visible 'Y'. A stored route whose visible
     * value is anything else comes back as an empty list, never null.
     */
    @NonNull
    public ArrayList<WalkingRouteEntity> selectData(@NonNull String id) {
        ArrayList<WalkingRouteEntity> arrayList = new ArrayList<>();
        open();
        String selectQuery = "SELECT * FROM " + TBL_DB + " WHERE "+KEY_VISIBLE+"='Y' AND "+KEY_ID+"=?";
        Cursor cur = database.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        int count = cur.getCount();

        if (count > 0) {
            // The do-while relies on count > 0, so a first row exists after moveToFirst.
            cur.moveToFirst();
            do {
                WalkingRouteEntity mWalkingRoute = new WalkingRouteEntity();
                mWalkingRoute.setId(cur.getString(cur.getColumnIndex(KEY_ID)));
                mWalkingRoute.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
                mWalkingRoute.setFile(cur.getString(cur.getColumnIndex(KEY_FILE)));
                mWalkingRoute.setColor(cur.getString(cur.getColumnIndex(KEY_COLOR)));
                mWalkingRoute.setType(cur.getString(cur.getColumnIndex(KEY_TYPE)));
                mWalkingRoute.setVisible(cur.getString(cur.getColumnIndex(KEY_VISIBLE)));
                mWalkingRoute.setUrl(cur.getString(cur.getColumnIndex(KEY_URL)));
                arrayList.add(mWalkingRoute);
            } while (cur.moveToNext());
        } else {
            arrayList.clear();
        }
        cur.close();
        this.close();
        return arrayList;
    }

    /**
     * Goes through the visibility-filtered query, so a row stored with id "5" and visible "N"
     * gives false here, even though insert("5", ...) still finds that row and returns 0.
     */
    public boolean contains(@NonNull String id){
        ArrayList<WalkingRouteEntity> list= selectData(id);
        return list.size()>0;
    }

    /**
     * Lists every route whose visible column is 'Y'; an empty table, or one with no visible rows,
     * gives an empty list.
     */
    public ArrayList<WalkingRouteEntity> selectData() {
        ArrayList<WalkingRouteEntity> arrayList = new ArrayList<>();
        open();
        String selectQuery = "SELECT * FROM " + TBL_DB +" WHERE "+KEY_VISIBLE+"='Y'";
        Cursor cur = database.rawQuery(selectQuery, null);
        int count = cur.getCount();
        if (count > 0) {
            cur.moveToFirst();
            do {
                WalkingRouteEntity mWalkingRoute = new WalkingRouteEntity();
                mWalkingRoute.setId(cur.getString(cur.getColumnIndex(KEY_ID)));
                mWalkingRoute.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
                mWalkingRoute.setFile(cur.getString(cur.getColumnIndex(KEY_FILE)));
                mWalkingRoute.setColor(cur.getString(cur.getColumnIndex(KEY_COLOR)));
                mWalkingRoute.setType(cur.getString(cur.getColumnIndex(KEY_TYPE)));
                mWalkingRoute.setVisible(cur.getString(cur.getColumnIndex(KEY_VISIBLE)));
                mWalkingRoute.setUrl(cur.getString(cur.getColumnIndex(KEY_URL)));
                arrayList.add(mWalkingRoute);
            } while (cur.moveToNext());
        } else {
            arrayList.clear();
        }
        cur.close();
        this.close();
        return arrayList;
    }

    /**
     * Counts all rows regardless of visibility, and returns 0 when the table is absent from
     * sqlite_master instead of running the count query.
     */
    public int getCount() {
        int rows = 0;
        this.open();
        // isTableExist uses the database field without opening it, so the open() just above must
        // come first.
        if (isTableExist()) {
            String selectQuery = "SELECT * FROM " + TBL_DB ;
            Cursor cur = database.rawQuery(selectQuery, null);
            rows = cur.getCount();
            cur.close();
        }
        this.close();
        return rows;
    }

    /**
     * Looks the table name up in sqlite_master. It neither opens nor closes the database, so the
     * caller must call open() before it and close() afterwards.
     */
    public boolean isTableExist() {
        boolean r = false;
        Cursor cu = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TBL_DB + "'", null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                r = true;
            }
            cu.close();
        }
        return r;
    }
}
