/*
 * Stores and queries bus route records in the SQLite table allroutes, keyed by the id column, with
 * name, file, color, images, bus type, visibility flag, key title and url. Writes follow the same
 * pattern as AllAudioDB: insert skips existing ids, update updates or inserts, and delete removes
 * matching rows, each opening and closing the connection itself. Every entity-returning read goes
 * through the private selectData(sql, args). That method opens the database, returns an empty list
 * if the table is missing, maps rows to AllRouteEntity and closes the connection. The public list
 * reads keep only rows whose visible column is 'Y', while the bus type and color lookups ignore
 * visibility.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltelin.hohoapp.model.AllRouteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllRoutesDB {
    DatabaseHelper helper;
    SQLiteDatabase database;

    private static String TBL_DB = "allroutes";
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_FILE = "file";
    private static String KEY_COLOR = "color";
    private static String KEY_IMAGE = "image";
    private static String KEY_BUSTYPE = "bustype";
    private static String KEY_KEYIMAGE = "keyimage";
    private static String KEY_VISIBLE = "visible";
    private static String KEY_KEYTITLE = "keytitle";
    private static String KEY_URL = "url";
    private static String KEY_BUSIMAGE = "busimage";

    public AllRoutesDB(Context context, String dbname) {
        helper = new DatabaseHelper(context, dbname);
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    /**
     * Returns 0 when the id already exists, otherwise the new row id or -1 from
     * insertWithOnConflict; all fields, including visible, are stored exactly as given.
     */
    public long insert(String id, String name, String file, String color, String image,
                       String bustype, String visible, String keyimage, String keytitle, String url, String busimage) {
        open();

        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TBL_DB + " where " + KEY_ID + "=?", new String[]{String.valueOf(id)});

        long ids;

        if (cursor.getCount() > 0) {
            ids = 0;
            cursor.close();
        } else {
            cursor.close();

            ContentValues values = new ContentValues();
            values.put(KEY_ID, id);
            values.put(KEY_NAME, name);
            values.put(KEY_FILE, file);
            values.put(KEY_COLOR, color);
            values.put(KEY_IMAGE, image);
            values.put(KEY_BUSTYPE, bustype);
            values.put(KEY_VISIBLE, visible);
            values.put(KEY_KEYIMAGE, keyimage);
            values.put(KEY_KEYTITLE, keytitle);
            values.put(KEY_URL, url);
            values.put(KEY_BUSIMAGE, busimage);
            ids = database.insertWithOnConflict(TBL_DB, null, values,
                    SQLiteDatabase.CONFLICT_NONE);
        }
        close();
        return ids;
    }

    /**
     * Returns the number of rows updated when the id exists, otherwise the inserted row id or -1.
     */
    public long update(String id, String name, String file, String color, String image,
                       String bustype, String visible, String keyimage, String keytitle, String url, String busimage) {

        open();

        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TBL_DB + " where " + KEY_ID + "=?", new String[]{String.valueOf(id)});

        long ids;
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_FILE, file);
        values.put(KEY_COLOR, color);
        values.put(KEY_IMAGE, image);
        values.put(KEY_BUSTYPE, bustype);
        values.put(KEY_VISIBLE, visible);
        values.put(KEY_KEYIMAGE, keyimage);
        values.put(KEY_KEYTITLE, keytitle);
        values.put(KEY_URL, url);
        values.put(KEY_BUSIMAGE, busimage);

        boolean exists = cursor.getCount() > 0;
        // The cursor is closed as soon as its count is read, before any write runs.
        cursor.close();
        if (exists) {
            String where = KEY_ID + "=?";
            ids = database.updateWithOnConflict(TBL_DB, values, where, new String[]{String.valueOf(id)},
                    SQLiteDatabase.CONFLICT_NONE);
        } else {
            values.put(KEY_ID, id);
            ids = database.insertWithOnConflict(TBL_DB, null, values,
                    SQLiteDatabase.CONFLICT_NONE);
        }
        close();
        return ids;
    }

    /**
     * Returns the number of deleted rows, or 0 for an unknown id; both branches overwrite the
     * initial -1.
     */
    public long delete(String id) {
        long ids = -1;
        open();
        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TBL_DB + " where " + KEY_ID + "=?", new String[]{String.valueOf(id)});

        if (cursor.getCount() > 0) {
            String where = KEY_ID + "=?";
            ids = database.delete(TBL_DB, where, new String[]{String.valueOf(id)});
            cursor.close();
        } else {
            ids = 0;
            cursor.close();
        }
        close();
        return ids;
    }

    /**
     * Returns only rows whose visible value is exactly 'Y'. The default binary comparison is
     * case-sensitive, so 'y' or 'N' hides the route.
     */
    public ArrayList<AllRouteEntity> selectData() {
        return selectData("SELECT * FROM " + TBL_DB + " WHERE " + KEY_VISIBLE + "='Y'", null);
    }

    /**
     * Counts all rows, visible or not, and returns 0 if the table is missing.
     */
    public int getCount() {
        open();
        int count = 0;
        if(isTableExist()) {
            Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB, null);
            count = cursor.getCount();
            cursor.close();
        }
        close();
        return count;
    }

    /**
     * Needs an open connection; getCount and selectData call it only after open().
     */
    public boolean isTableExist() {
        boolean exist = false;
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TBL_DB + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exist = true;
                cursor.close();
            }else {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Builds one ? per id; for example, ["3","7"] gives IN (?,?) bound to 3 and 7. Result order
     * follows SQLite, not idList, and a duplicated id does not duplicate its row.
     */
    public ArrayList<AllRouteEntity> selectDataByIdList(List<String> idList) {
        String[] args = idList.toArray(new String[0]);
        String placeholders = TextUtils.join(",", Collections.nCopies(args.length, "?"));
        return selectData("SELECT * FROM " + TBL_DB + " WHERE " + KEY_VISIBLE + "='Y' AND " + KEY_ID + " IN (" + placeholders + ")", args);
    }

    /**
     * Returns the first row with this bus type regardless of visibility, or null if none match or
     * the table is missing.
     */
    public AllRouteEntity selectDataByBusTypeList(String busType) {
        AllRouteEntity allRouteEntity = null;
        ArrayList<AllRouteEntity> allRouteEntities = selectData("SELECT * FROM " + TBL_DB + " WHERE " + KEY_BUSTYPE + "=?",
                new String[]{String.valueOf(busType)});
        if (allRouteEntities.size() > 0) {
            allRouteEntity = allRouteEntities.get(0);
        }
        return allRouteEntity;
    }

    /**
     * Matches the stored color string exactly and case-sensitively, ignoring visibility; returns
     * the first match or null.
     */
    @Nullable
    public AllRouteEntity selectDataByColor(@NonNull String color) {
        AllRouteEntity allRouteEntity = null;
        ArrayList<AllRouteEntity> allRouteEntities = selectData("SELECT * FROM " + TBL_DB + " WHERE " + KEY_COLOR + "=?",
                new String[]{String.valueOf(color)});
        if (allRouteEntities.size() > 0) {
            allRouteEntity = allRouteEntities.get(0);
        }
        return allRouteEntity;
    }

    /**
     * Shared row reader. args must supply one value per ? in sql, and may be null when sql has no
     * placeholders. It never returns null.
     */
    @NonNull
    private ArrayList<AllRouteEntity> selectData(@NonNull String sql, @Nullable String[] args) {
        ArrayList<AllRouteEntity> allRouteEntities = new ArrayList<>();
        open();
        // A missing table gives an empty list instead of an SQL error.
        if (isTableExist()) {
            Cursor cursor = database.rawQuery(sql, args);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AllRouteEntity allRouteEntity = new AllRouteEntity();
                    allRouteEntity.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                    allRouteEntity.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    allRouteEntity.setFile(cursor.getString(cursor.getColumnIndex(KEY_FILE)));
                    allRouteEntity.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                    allRouteEntity.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                    allRouteEntity.setBusType(cursor.getString(cursor.getColumnIndex(KEY_BUSTYPE)));
                    allRouteEntity.setKeyImage(cursor.getString(cursor.getColumnIndex(KEY_KEYIMAGE)));
                    allRouteEntity.setVisible(cursor.getString(cursor.getColumnIndex(KEY_VISIBLE)));
                    allRouteEntity.setKeyTitle(cursor.getString(cursor.getColumnIndex(KEY_KEYTITLE)));
                    allRouteEntity.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URL)));
                    allRouteEntity.setBusimage(cursor.getString(cursor.getColumnIndex(KEY_BUSIMAGE)));
                    allRouteEntities.add(allRouteEntity);
                } while (cursor.moveToNext());
            } else {
                allRouteEntities.clear();
            }
            // Closed inside the if because the cursor exists only when the table does.
            cursor.close();
        }
        close();
        return allRouteEntities;
    }

}
