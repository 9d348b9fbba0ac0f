/*
 * Stores a playlist of audio entries in the "playlist" table of the database that DatabaseHelper
 * opens, and reads them back as AudioPlayListEntity objects. Every public method calls open() to
 * get a writable database, runs its queries, and calls close() before returning, so no connection
 * stays open between calls and callers do not open or close it themselves. Rows are matched either
 * by local URL or by the integer position column.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltelin.hohoapp.model.AudioPlayListEntity;

import java.util.ArrayList;

public class AudioPlayListDB {

    /**
     * Table and column names used by every query below; an entity's text, local URL, position and
     * video URL map one-to-one onto these columns.
     */
    private static String TBL_DB = "playlist";
    private static String KEY_TEXT = "text";
    private static String KEY_LOCALURL = "localurl";
    private static String KEY_VIDEOURL = "videourl";
    private static String KEY_POSITION = "position";

    SQLiteDatabase database;
    DatabaseHelper helper;

    /**
     * gtwDb is the database name handed to DatabaseHelper, which also stores it in its static
     * DATABASE_NAME.
     */
    public AudioPlayListDB(Context context, String gtwDb) {
        helper = new DatabaseHelper(context, gtwDb);
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    /**
     * Counts matching rows first and deletes only when at least one exists, so a URL with no rows
     * leaves the table untouched. The URL is bound as an argument, so quotes in it are not read as
     * SQL.
     */
    public void deleteByLocalUrl(String localurl) {
        open();
        int rowCount;
        String SEL_BY_LOCALURL = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_LOCALURL
                + "=?";
        String[] whereArgs = new String[]{String.valueOf(localurl)};
        Cursor cursor = database.rawQuery(SEL_BY_LOCALURL, whereArgs);
        rowCount = cursor.getCount();
        if (rowCount > 0) {
            database.delete(TBL_DB, KEY_LOCALURL + "=?", whereArgs);
        }
        cursor.close();
        close();
    }

    /**
     * Position is not written here; whatever the table puts in that column is what selectData
     * later reads back. Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String localurl, String text, String videoUrl) {

        long l = 0;

        open();

        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_LOCALURL, localurl);

        contentValues.put(KEY_TEXT, text);

        contentValues.put(KEY_VIDEOURL, videoUrl);

        l = database.insertWithOnConflict(TBL_DB, null, contentValues, SQLiteDatabase.CONFLICT_NONE);

        close();

        return l;
    }

    /**
     * Removes rows whose position equals id and returns how many were deleted, which is 0 when
     * none match. Because id is an int, joining it into the SQL always yields a plain number.
     */
    public long delete(int id) {
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB + " where " + KEY_POSITION + "=" + id;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        int rowCount = 0;
        long deletedCount = 0;
        rowCount = cursor.getCount();
        if (rowCount > 0) {
            String whereClause = KEY_POSITION + "=" + id;
            deletedCount = database.delete(TBL_DB, whereClause, null);
        }
        cursor.close();
        close();
        return deletedCount;
    }

    /**
     * Returns every row in the order SQLite yields them, since there is no ORDER BY. An empty
     * table gives an empty list.
     */
    public ArrayList<AudioPlayListEntity> selectData() {
        ArrayList<AudioPlayListEntity> arrEntity = new ArrayList<AudioPlayListEntity>();
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB;
        int id = 0;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        AudioPlayListEntity gtwEntity;
        id = cursor.getCount();
        if (id > 0) {
            cursor.moveToFirst();
            do {
                gtwEntity = new AudioPlayListEntity();
                gtwEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_TEXT)));
                gtwEntity.setLocalUrl(cursor.getString(cursor.getColumnIndex(KEY_LOCALURL)));
                gtwEntity.setPosition(cursor.getInt(cursor.getColumnIndex(KEY_POSITION)));
                gtwEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                arrEntity.add(gtwEntity);
            } while (cursor.moveToNext());
        } else {
            arrEntity.clear();
        }
        cursor.close();
        close();
        return arrEntity;
    }

    /**
     * Returns only rows whose position is strictly greater than currentItem. With positions 1 to 5
     * and currentItem 3, the list holds positions 4 and 5.
     */
    public ArrayList<AudioPlayListEntity> selectData(int currentItem) {
        ArrayList<AudioPlayListEntity> arrEntity = new ArrayList<AudioPlayListEntity>();
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB + " WHERE " +
                KEY_POSITION + ">" + currentItem;
        int id = 0;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        AudioPlayListEntity gtwEntity;
        id = cursor.getCount();
        if (id > 0) {
            cursor.moveToFirst();
            do {
                gtwEntity = new AudioPlayListEntity();
                gtwEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_TEXT)));
                gtwEntity.setLocalUrl(cursor.getString(cursor.getColumnIndex(KEY_LOCALURL)));
                gtwEntity.setPosition(cursor.getInt(cursor.getColumnIndex(KEY_POSITION)));
                gtwEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                arrEntity.add(gtwEntity);
            } while (cursor.moveToNext());
        } else {
            arrEntity.clear();
        }
        cursor.close();
        close();
        return arrEntity;
    }

    /**
     * Counts by reading all rows with SELECT * and asking the cursor for its size.
     */
    public int getCountData() {
        ArrayList<AudioPlayListEntity> arrEntity = new ArrayList<AudioPlayListEntity>();
        open();
        String SEL_PRODUCTS = "SELECT * FROM " + TBL_DB;
        int id = 0;
        Cursor cursor = database.rawQuery(SEL_PRODUCTS, null);
        id = cursor.getCount();
        cursor.close();
        close();
        return id;
    }

    /**
     * Empties the whole table. An exception is printed and swallowed; if it is thrown after
     * open(), the close() call is skipped.
     */
    public void deleteData() {
        try {
            open();
            database.delete(TBL_DB, null, null);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
