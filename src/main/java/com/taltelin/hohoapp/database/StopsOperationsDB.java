/*
 * Stores tour stops in the SQLite table "stops" and reads them back as StopsEntity objects. Each
 * public method gets a writable handle from DatabaseHelper, runs its query, and closes the handle
 * before returning, so callers do not call open() or close() themselves. Stops are keyed by
 * stop_id. insert() skips ids that already exist, update() updates or inserts, and delete()
 * removes one stop. The select methods copy all eleven columns into StopsEntity, and each filters
 * the rows in its own way.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.model.StopsEntity;

import java.util.ArrayList;

public class StopsOperationsDB {

    /**
     * Set by every open() and closed by close(), so close() only works after open() has assigned
     * it; no handle is kept between public calls.
     */
    SQLiteDatabase database;
    /**
     * Created once in the constructor for the named database file; each open() asks it for a
     * writable handle again.
     */
    DatabaseHelper helper;

    //Key attributes
    private static String TBL_DB = "stops";

    /**
     * Column names of the stops table, shared by the ContentValues writes and by the
     * getColumnIndex reads in every mapper below.
     */
    private static String KEY_STOPS_ID = "stop_id";
    private static String KEY_STOP_CORD_LATTITUDE = "stop_cord_lattitude";
    private static String KEY_STOP_CORD_LONGITUDE = "stop_cord_longitude";
    private static String KEY_STOP_TITLE = "stop_title";
    private static String KEY_STOP_TYPE = "type";
    private static String KEY_STOP = "stop";
    private static String KEY_AUDIO_FILE = "audiofile";
    private static String KEY_AUDIO_SIZE = "audiosize";
    private static String KEY_AUDIO_TEXT = "audiotext";
    private static String KEY_LOCAL_URL = "localurl";
    private static String KEY_LASTUPDATEDDATE = "lastupdateddate";


    //constructor for the database
    public StopsOperationsDB(Context context, String dbName) {

        //initialize any database variables
        helper = new DatabaseHelper(context, dbName);

    }


    /**
     * Called at the start of each public method, paired with close() at its end; isTableExist()
     * also opens and closes, so it runs before, not inside, another method's open/close pair.
     */
    public void open() throws SQLException {

        database = helper.getWritableDatabase();

    }

    public void close() {

        database.close();

    }


    //insert a new stop; returns -1 if the coordinates are not numeric
    public long insert(String stopId, String cordLong, String cordLat, String title, String type, String stop, String audioFile, String audioSize, String audioText, String localUrl, String lastUpdatedDate) {

        // Parsing is only a check and the parsed value is discarded; the strings are stored as
        // given. For example "12.5" passes, while "abc", "" or null throw, the catch returns -1,
        // and the database is never opened.
        try {
            Double.parseDouble(cordLat);
            Double.parseDouble(cordLong);

        } catch (Exception e) {
            return -1;
        }

        open();
        long rowId = 0;
        // Looks up the id first so that an existing stop is left untouched; String.valueOf turns a
        // null id into the text "null".
        Cursor msCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_STOPS_ID + "=?", new String[]{String.valueOf(stopId)});
        // Duplicate id: nothing is written and rowId stays 0, so callers get 0 for "already
        // present", -1 for bad coordinates, or otherwise the result of insertWithOnConflict.
        if (msCursor.getCount() > 0) {
            msCursor.close();

        } else {
            msCursor.close();
            //create a new ContentValues instance and set it's values
            ContentValues cv = new ContentValues();
            cv.put(KEY_STOPS_ID, stopId);
            cv.put(KEY_STOP_CORD_LATTITUDE, cordLat);
            cv.put(KEY_STOP_CORD_LONGITUDE, cordLong);
            cv.put(KEY_STOP_TITLE, title);
            cv.put(KEY_STOP_TYPE, type);
            cv.put(KEY_STOP, stop);
            cv.put(KEY_AUDIO_FILE, audioFile);
            cv.put(KEY_AUDIO_SIZE, audioSize);
            cv.put(KEY_AUDIO_TEXT, audioText);
            cv.put(KEY_LOCAL_URL, localUrl);
            cv.put(KEY_LASTUPDATEDDATE, lastUpdatedDate);

            //data insert in to database
            rowId = database.insertWithOnConflict(TBL_DB, null, cv, SQLiteDatabase.CONFLICT_NONE);
        }

        close();

        // The handle is closed before returning on every path past the coordinate check.
        return rowId;
    }


    //update a stop, or insert it if it does not exist yet
    public long update(String stopId, String cordLong, String cordLat, String title, String type, String stop, String audioFile, String audioSize, String audioText, String localUrl, String lastUpdatedDate) {

        // Same coordinate check as insert(): a non-numeric or null coordinate returns -1 before
        // anything is opened.
        try {
            Double.parseDouble(cordLat);
            Double.parseDouble(cordLong);

        } catch (Exception e) {
            return -1;
        }

        open();
        long rowId = 0;

        // The existence check decides between updating the row in place and inserting a new one.
        Cursor msCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_STOPS_ID + "=?", new String[]{String.valueOf(stopId)});


        // The shared values leave out stop_id so the update branch does not rewrite the key; the
        // insert branch adds it below.
        ContentValues cv = new ContentValues();
        cv.put(KEY_STOP_CORD_LATTITUDE, cordLat);
        cv.put(KEY_STOP_CORD_LONGITUDE, cordLong);
        cv.put(KEY_STOP_TITLE, title);
        cv.put(KEY_STOP_TYPE, type);
        cv.put(KEY_STOP, stop);
        cv.put(KEY_AUDIO_FILE, audioFile);
        cv.put(KEY_AUDIO_SIZE, audioSize);
        cv.put(KEY_AUDIO_TEXT, audioText);
        cv.put(KEY_LOCAL_URL, localUrl);
        cv.put(KEY_LASTUPDATEDDATE, lastUpdatedDate);
        // Found: the return value is the number of rows updated (1 for a unique id), not a row id,
        // so callers cannot tell an update from an insert by the number alone.
        if (msCursor.getCount() > 0) {
            msCursor.close();
            String where = KEY_STOPS_ID + "=?";
            rowId = database.updateWithOnConflict(TBL_DB, cv, where, new String[]{String.valueOf(stopId)}, SQLiteDatabase.CONFLICT_NONE);

        } else {
            msCursor.close();
            // Not found: the id is added and a fresh row is inserted, so the return value is its
            // row id or -1 if the insert fails.
            cv.put(KEY_STOPS_ID, stopId);
            //data insert in to database
            rowId = database.insertWithOnConflict(TBL_DB, null, cv, SQLiteDatabase.CONFLICT_NONE);

        }


        close();

        return rowId;
    }


    //delete a single stop
    public long delete(String stpId) {


        open();
        long rowId = 0;
        // The existence check only guards the delete; without a match, rowId stays 0, which is
        // also what delete() itself would report.
        Cursor msCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_STOPS_ID + "=?", new String[]{String.valueOf(stpId)});
        if (msCursor.getCount() > 0) {
            String where = KEY_STOPS_ID + "=?";
            // Returns the number of rows removed, normally 1 for a stop id.
            rowId = database.delete(TBL_DB, where, new String[]{String.valueOf(stpId)});
        }
        msCursor.close();
        close();

        return rowId;
    }


    /**
     * Returns every stop whose type is not 'walking'; rows whose type is NULL are also left out,
     * because NOT IN on NULL is not true in SQL. The result list is empty, not null, when nothing
     * matches.
     */
    public ArrayList<StopsEntity> selectData() {        //cursor to run through DB records and get data
        ArrayList<StopsEntity> stopsEntities = new ArrayList<StopsEntity>();

        open();
        Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOP_TYPE + " NOT IN ('walking')", null);
        if (stpCursor.getCount() > 0) {
            // The count check above ensures a first row exists, so the do-while can read before it
            // advances; on an empty cursor it would fail reading row -1.
            stpCursor.moveToFirst();
            do {
                StopsEntity stopsEntity = new StopsEntity();
                stopsEntity.setId(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOPS_ID)));
                stopsEntity.setLattitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LATTITUDE)));
                stopsEntity.setLongitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LONGITUDE)));
                stopsEntity.setTitle(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TITLE)));
                stopsEntity.setType(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TYPE)));
                stopsEntity.setStopNumber(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP)));
                stopsEntity.setAudioFile(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_FILE)));
                stopsEntity.setAudioSize(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_SIZE)));
                stopsEntity.setAudioText(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_TEXT)));
                stopsEntity.setLocalUrl(stpCursor.getString(stpCursor.getColumnIndex(KEY_LOCAL_URL)));
                stopsEntity.setLastUpdatedDate(stpCursor.getString(stpCursor.getColumnIndex(KEY_LASTUPDATEDDATE)));

                stopsEntities.add(stopsEntity);
            } while (stpCursor.moveToNext());
        } else {
            // The list is still empty here, so clear() changes nothing and the caller gets an
            // empty list.
            stopsEntities.clear();
        }
        stpCursor.close();
        close();

        return stopsEntities;
    }

    /**
     * Same as selectData() but excludes the given type instead of 'walking'. For example, type
     * "walking" gives the same rows as the no-argument version.
     */
    public ArrayList<StopsEntity> selectData(String type) {        //cursor to run through DB records and get data
        ArrayList<StopsEntity> stopsEntities = new ArrayList<StopsEntity>();

        open();
        // The single bound value makes NOT IN (?) act as a "type is not equal to" test.
        Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOP_TYPE + " NOT IN (?)", new String[]{String.valueOf(type)});
        if (stpCursor.getCount() > 0) {
            stpCursor.moveToFirst();
            do {
                StopsEntity stopsEntity = new StopsEntity();
                stopsEntity.setId(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOPS_ID)));
                stopsEntity.setLattitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LATTITUDE)));
                stopsEntity.setLongitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LONGITUDE)));
                stopsEntity.setTitle(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TITLE)));
                stopsEntity.setType(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TYPE)));
                stopsEntity.setStopNumber(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP)));
                stopsEntity.setAudioFile(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_FILE)));
                stopsEntity.setAudioSize(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_SIZE)));
                stopsEntity.setAudioText(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_TEXT)));
                stopsEntity.setLocalUrl(stpCursor.getString(stpCursor.getColumnIndex(KEY_LOCAL_URL)));
                stopsEntity.setLastUpdatedDate(stpCursor.getString(stpCursor.getColumnIndex(KEY_LASTUPDATEDDATE)));

                stopsEntities.add(stopsEntity);
            } while (stpCursor.moveToNext());
        } else {
            stopsEntities.clear();
        }
        stpCursor.close();
        close();

        return stopsEntities;
    }


    /**
     * Unlike the other readers, this one uses its own local handle from the helper and never
     * assigns the database field.
     */
    public ArrayList<StopsEntity> selectDataByType(String type) {        //cursor to run through DB records and get data
        ArrayList<StopsEntity> stopsEntities = new ArrayList<StopsEntity>();


        SQLiteDatabase sqdb = helper.getWritableDatabase();

        // The wildcards make this a substring match: type "bus" matches "bus" and "citybus", and
        // also "Bus", since SQLite LIKE ignores ASCII case. Results are sorted by stop_id.
        Cursor stpCursor = sqdb.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOP_TYPE + " LIKE ?" + " ORDER BY " + KEY_STOPS_ID, new String[]{"%" + type + "%"});
        if (stpCursor != null && stpCursor.getCount() > 0) {
            stpCursor.moveToFirst();
            do {
                StopsEntity stopsEntity = new StopsEntity();
                stopsEntity.setId(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOPS_ID)));
                stopsEntity.setLattitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LATTITUDE)));
                stopsEntity.setLongitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LONGITUDE)));
                stopsEntity.setTitle(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TITLE)));
                stopsEntity.setType(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TYPE)));
                stopsEntity.setStopNumber(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP)));
                stopsEntity.setAudioFile(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_FILE)));
                stopsEntity.setAudioSize(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_SIZE)));
                stopsEntity.setAudioText(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_TEXT)));
                stopsEntity.setLocalUrl(stpCursor.getString(stpCursor.getColumnIndex(KEY_LOCAL_URL)));
                stopsEntity.setLastUpdatedDate(stpCursor.getString(stpCursor.getColumnIndex(KEY_LASTUPDATEDDATE)));

                stopsEntities.add(stopsEntity);
            } while (stpCursor.moveToNext());
        } else {
            stopsEntities.clear();
        }
        stpCursor.close();
        // Closes the local handle opened above, so no connection is left open.
        sqdb.close();


        return stopsEntities;
    }

    /**
     * Returns the stops whose type and title both match exactly and are case-sensitive, unlike the
     * LIKE match in selectDataByType().
     */
    public ArrayList<StopsEntity> selectDataByTypeWithTitle(String type, String title) {        //cursor to run through DB records and get data
        ArrayList<StopsEntity> stopsEntities = new ArrayList<StopsEntity>();
        open();
        Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOP_TYPE + "=?" + " AND " + KEY_STOP_TITLE + "=?" + " ORDER By " + KEY_STOP_TYPE, new String[]{String.valueOf(type), String.valueOf(title)});
        if (stpCursor.getCount() > 0) {
            stpCursor.moveToFirst();
            do {
                StopsEntity stopsEntity = new StopsEntity();
                stopsEntity.setId(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOPS_ID)));
                stopsEntity.setLattitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LATTITUDE)));
                stopsEntity.setLongitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LONGITUDE)));
                stopsEntity.setTitle(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TITLE)));
                stopsEntity.setType(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TYPE)));
                stopsEntity.setStopNumber(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP)));
                stopsEntity.setAudioFile(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_FILE)));
                stopsEntity.setAudioSize(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_SIZE)));
                stopsEntity.setAudioText(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_TEXT)));
                stopsEntity.setLocalUrl(stpCursor.getString(stpCursor.getColumnIndex(KEY_LOCAL_URL)));
                stopsEntity.setLastUpdatedDate(stpCursor.getString(stpCursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
                stopsEntities.add(stopsEntity);
            } while (stpCursor.moveToNext());
        } else {
            stopsEntities.clear();
        }
        stpCursor.close();
        close();
        return stopsEntities;
    }

    /**
     * Returns the first row whose title equals stopTitle, or null when there is none; stopTitle
     * must not be null because contains() is called on it.
     */
    @Nullable
    public StopsEntity selectDataFromTitle(String stopTitle) {        //cursor to run through DB records and get data

        //escape single quotes for the SQL literal
        String modifiedStopTitle = stopTitle;
        // Doubles each single quote so that the title stays inside the quoted SQL literal built
        // below. For example, "King's Gate" becomes "King''s Gate", which SQLite reads back as
        // "King's Gate".
        if (stopTitle.contains("'")) {
            modifiedStopTitle = stopTitle.replace("'", "''");
        }
        open();
        StopsEntity stopsEntity = null;
        // The title is placed directly in the SQL text rather than bound, which is why the quote
        // doubling above is needed.
        Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOP_TITLE + "='" + modifiedStopTitle + "'", null);
        // If several rows share the title, only the first one returned is mapped.
        if (stpCursor.getCount() > 0) {
            stpCursor.moveToFirst();
            stopsEntity = new StopsEntity();
            stopsEntity.setId(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOPS_ID)));
            stopsEntity.setLattitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LATTITUDE)));
            stopsEntity.setLongitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LONGITUDE)));
            stopsEntity.setTitle(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TITLE)));
            stopsEntity.setType(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TYPE)));
            stopsEntity.setStopNumber(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP)));
            stopsEntity.setAudioFile(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_FILE)));
            stopsEntity.setAudioSize(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_SIZE)));
            stopsEntity.setAudioText(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_TEXT)));
            stopsEntity.setLocalUrl(stpCursor.getString(stpCursor.getColumnIndex(KEY_LOCAL_URL)));
            stopsEntity.setLastUpdatedDate(stpCursor.getString(stpCursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
            stpCursor.close();
            close();
        } else {
            stpCursor.close();
            close();
        }


        return stopsEntity;
    }

    /**
     * Returns the stop with this id, or null when none exists; both branches close the cursor and
     * the handle.
     */
    public StopsEntity selectDataFromId(String stopId) {        //cursor to run through DB records and get data
        open();
        StopsEntity stopsEntity = null;
        Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOPS_ID + "=?", new String[]{String.valueOf(stopId)});
        if (stpCursor.getCount() > 0) {
            stpCursor.moveToFirst();
            stopsEntity = new StopsEntity();
            stopsEntity.setId(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOPS_ID)));
            stopsEntity.setLattitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LATTITUDE)));
            stopsEntity.setLongitude(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_CORD_LONGITUDE)));
            stopsEntity.setTitle(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TITLE)));
            stopsEntity.setType(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP_TYPE)));
            stopsEntity.setStopNumber(stpCursor.getString(stpCursor.getColumnIndex(KEY_STOP)));
            stopsEntity.setAudioFile(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_FILE)));
            stopsEntity.setAudioSize(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_SIZE)));
            stopsEntity.setAudioText(stpCursor.getString(stpCursor.getColumnIndex(KEY_AUDIO_TEXT)));
            stopsEntity.setLocalUrl(stpCursor.getString(stpCursor.getColumnIndex(KEY_LOCAL_URL)));
            stopsEntity.setLastUpdatedDate(stpCursor.getString(stpCursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
            stpCursor.close();
            close();
        } else {

            stpCursor.close();
            close();
        }


        return stopsEntity;
    }

    /**
     * Counts all rows, including walking ones, by loading them into a cursor. It returns 0 without
     * querying when the table does not exist. isTableExist() closes its own handle before this
     * method opens a new one.
     */
    public int getCount() {
        int rows = 0;
        if (isTableExist()) {
            open();
            Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB, null);

            rows = stpCursor.getCount();
            stpCursor.close();
            close();
        }
        return rows;
    }

    /**
     * Sets only localurl on rows whose stop column equals the first argument. Despite the
     * argument's name, the match is on stop, not on audiofile. Returns the number of rows changed,
     * or 0 if none match.
     */
    public long updateByStopId(String audioFile, String audioLocalUrl) {

        open();
        long rowId = 0;
        Cursor stpCursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_STOP + "=?", new String[]{String.valueOf(audioFile)});

        if (stpCursor.getCount() > 0) {
            String where = KEY_STOP + "=?";

            ContentValues cv = new ContentValues();
            // Only the local URL goes into the values, so every other column of the matched rows
            // keeps its value.
            cv.put(KEY_LOCAL_URL, audioLocalUrl);


            rowId = database.update(TBL_DB, cv, where, new String[]{String.valueOf(audioFile)});


        }
        stpCursor.close();
        close();

        return rowId;
    }

    /**
     * Returns null if the table is missing, if it has no rows, or if the stored date is NULL.
     */
    public String getLastUpdatedDate() {        //cursor to run through DB records and get data
        String lastupdateddate = null;
        if (isTableExist()) {
            open();
            // There is no ORDER BY, so the date comes from whichever single row SQLite returns
            // first.
            String getlastUpdatedDate = "SELECT " + KEY_LASTUPDATEDDATE + " " + "FROM" + " " + TBL_DB + " " + "limit 1 ";
            Cursor cursor = database.rawQuery(getlastUpdatedDate, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastupdateddate = cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE));

            }
            cursor.close();
            close();
        }
        return lastupdateddate;
    }

    /**
     * Looks the table up in sqlite_master, opening and closing its own handle. Callers must not be
     * inside their own open/close pair, because this close() would close their handle too.
     */
    public boolean isTableExist() {
        open();
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TBL_DB + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                close();
                return true;
            }
            cursor.close();
        }
        close();
        return false;
    }


}
