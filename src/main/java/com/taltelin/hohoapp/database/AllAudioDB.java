/*
 * Stores and queries audio guide points in the SQLite table allaudio, one row per audio guide id
 * with coordinates, audio file, text, trigger group, degree, route, video link and last-updated
 * date. Every public data method opens the database through DatabaseHelper, runs its query, closes
 * the cursor and closes the connection before returning, so no connection stays open between
 * calls. The one exception is isTableExist, which neither opens nor closes and relies on its
 * caller. Writes first look the id up with a parameterised SELECT: insert skips existing ids,
 * update falls back to an insert, and delete skips missing ids. Reads map each row into an
 * AllAudioEntity, reading every column as a string.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltelin.hohoapp.model.AllAudioEntity;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;

public class AllAudioDB {
    /**
     * Builds connections to the database file named in the constructor; open() asks it for a
     * writable connection on every call.
     */
    DatabaseHelper helper;
    /**
     * Holds the connection from the latest open(); it is usable only until the matching close().
     */
    SQLiteDatabase database;

    /**
     * The table and column names are joined straight into the SQL strings below, while row values
     * go in as ? arguments.
     */
    private static String TBL_DB = "allaudio";
    private static String KEY_AUDIOGUIDEID = "audioguideid";
    private static String KEY_LATITUDE = "latitude";
    private static String KEY_LONGITUDE = "longitude";
    private static String KEY_AUDIOFILE = "audiofile";
    private static String KEY_AUDIOTEXT = "audiotext";
    private static String KEY_VIDEOURL = "videourl";
    private static String KEY_AUDIOTRIGGERGROUP = "audiotriggergroup";
    private static String KEY_DEGREE = "degree";
    private static String KEY_ROUTE = "route";
    private static String KEY_LASTUPDATEDDATE = "lastupdateddate";

    /**
     * Only creates the helper; no connection exists until a method calls open().
     */
    public AllAudioDB(Context context, String dbname) {
        helper = new DatabaseHelper(context, dbname);
    }

    /**
     * getWritableDatabase throws an SQLiteException, a subclass of SQLException, if the file
     * cannot be opened for writing.
     */
    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    /**
     * Requires a prior open(), since it closes whatever connection the database field holds.
     */
    public void close() {
        database.close();
    }

    /**
     * Adds a row only when no row has this audioguideid. It returns 0 when the id is already
     * present. Otherwise it returns the row id from insertWithOnConflict, which is -1 if SQLite
     * rejects the insert. Latitude and longitude pass through UDF.validateDouble before storage,
     * and the other fields are stored as given.
     */
    public long insert(String audioguideid, String latitude, String longitude, String audiofile, String audiotext,
                       String audiotriggergroup, String degree, String route, String videoUrl,
                       String lastupdateddate) {
        open();

        // String.valueOf receives a String here and returns it unchanged, except that a null id
        // becomes the text "null".
        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TBL_DB + " where " + KEY_AUDIOGUIDEID + "=?",
                new String[]{String.valueOf(audioguideid)});

        long id;

        // Any existing match, even several rows sharing the id, turns the call into a no-op that
        // returns 0.
        if (cursor.getCount() > 0) {
            id = 0;
            cursor.close();
        } else {
            cursor.close();

            ContentValues values = new ContentValues();
            values.put(KEY_AUDIOGUIDEID, audioguideid);
            values.put(KEY_LATITUDE, UDF.validateDouble(latitude));
            values.put(KEY_LONGITUDE, UDF.validateDouble(longitude));
            values.put(KEY_AUDIOFILE, audiofile);
            values.put(KEY_AUDIOTEXT, audiotext);
            values.put(KEY_AUDIOTRIGGERGROUP, audiotriggergroup);
            values.put(KEY_DEGREE, degree);
            values.put(KEY_ROUTE, route);
            values.put(KEY_VIDEOURL, videoUrl);
            values.put(KEY_LASTUPDATEDDATE, lastupdateddate);
            // CONFLICT_NONE applies no conflict resolution, so a constraint violation makes
            // insertWithOnConflict return -1 instead of replacing the row.
            id = database.insertWithOnConflict(TBL_DB, null, values,
                    SQLiteDatabase.CONFLICT_NONE);
        }
        // Runs on both branches, so the connection is closed before the row id or 0 is returned.
        close();
        return id;
    }

    /**
     * Upsert keyed on audioguideid. With an existing row it overwrites every other column and
     * returns the number of rows updated. Without one it inserts and returns the new row id, or
     * -1. Latitude and longitude are put as the given strings, not through UDF.validateDouble.
     */
    public long update(String audioguideid, String latitude, String longitude, String audiofile,
                       String audiotext, String audiotriggergroup, String degree, String route, String videoUrl,
                       String lastupdateddate) {

        open();

        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TBL_DB + " where " + KEY_AUDIOGUIDEID + "=?",
                new String[]{String.valueOf(audioguideid)});

        long id;
        // Both branches share this value set. The id column is added only on the insert path,
        // because the update path matches on it in the WHERE clause.
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUDE, latitude);
        values.put(KEY_LONGITUDE, longitude);
        values.put(KEY_AUDIOFILE, audiofile);
        values.put(KEY_AUDIOTEXT, audiotext);
        values.put(KEY_AUDIOTRIGGERGROUP, audiotriggergroup);
        values.put(KEY_DEGREE, degree);
        values.put(KEY_ROUTE, route);
        values.put(KEY_VIDEOURL, videoUrl);
        values.put(KEY_LASTUPDATEDDATE, lastupdateddate);

        if (cursor.getCount() > 0) {
            String where = KEY_AUDIOGUIDEID + "=?";
            // Returns the count of matched rows; for example, if two rows share the id the result
            // is 2 and both rows receive the same values.
            id = database.updateWithOnConflict(TBL_DB, values, where, new String[]{String.valueOf(audioguideid)},
                    SQLiteDatabase.CONFLICT_NONE);
        } else {
            values.put(KEY_AUDIOGUIDEID, audioguideid);
            id = database.insertWithOnConflict(TBL_DB, null, values,
                    SQLiteDatabase.CONFLICT_NONE);
        }
        // The cursor stays open through both branches and is closed just before the connection.
        cursor.close();
        close();
        return id;
    }

    /**
     * Returns the number of deleted rows, or 0 when no row has the id; both branches overwrite the
     * initial -1.
     */
    public long delete(String audioguideid) {
        long id = -1;
        open();
        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TBL_DB + " where " + KEY_AUDIOGUIDEID + "=?",
                new String[]{String.valueOf(audioguideid)});

        if (cursor.getCount() > 0) {
            String where = KEY_AUDIOGUIDEID + "=?";
            id = database.delete(TBL_DB, where, new String[]{String.valueOf(audioguideid)});
            cursor.close();
        } else {
            id = 0;
            cursor.close();
        }
        close();
        return id;
    }

    /**
     * Returns every row of allaudio in the order SQLite yields them. An empty table gives an empty
     * list, not null.
     */
    public ArrayList<AllAudioEntity> selectData() {
        ArrayList<AllAudioEntity> allRouteEntities = new ArrayList<>();

        open();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB, null);
        if (cursor.getCount() > 0) {
            // moveToFirst is needed because the do-while body reads the current row before
            // moveToNext advances; the count check above keeps it off an empty cursor.
            cursor.moveToFirst();
            do {
                AllAudioEntity allAudioEntity = new AllAudioEntity();
                // getColumnIndex returns -1 for an absent column, which makes getString throw, so
                // every KEY_ column must exist in the table.
                allAudioEntity.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIOGUIDEID)));
                allAudioEntity.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                allAudioEntity.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                allAudioEntity.setAudioFile(cursor.getString(cursor.getColumnIndex(KEY_AUDIOFILE)));
                allAudioEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTEXT)));
                allAudioEntity.setAudioTriggerGroup(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                allAudioEntity.setDegree(cursor.getString(cursor.getColumnIndex(KEY_DEGREE)));
                allAudioEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                allAudioEntity.setRoute(cursor.getString(cursor.getColumnIndex(KEY_ROUTE)));
                allAudioEntity.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
                allRouteEntities.add(allAudioEntity);
            } while (cursor.moveToNext());
        } else {
            allRouteEntities.clear();
        }
        cursor.close();

        close();
        return allRouteEntities;
    }

    /**
     * Keeps rows whose trigger group equals the argument and whose route column contains route
     * anywhere as a substring. For example, route "2" also matches a stored route "12,20". The %
     * and _ characters inside route act as LIKE wildcards.
     */
    public ArrayList<AllAudioEntity> selectDataByTrigger(String route, String audioTriggerGroupId) {
        ArrayList<AllAudioEntity> allRouteEntities = new ArrayList<>();

        open();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_ROUTE + " LIKE ? AND " + KEY_AUDIOTRIGGERGROUP + "=?",
                new String[]{"%" + route + "%", String.valueOf(audioTriggerGroupId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AllAudioEntity allAudioEntity = new AllAudioEntity();
                allAudioEntity.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIOGUIDEID)));
                allAudioEntity.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                allAudioEntity.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                allAudioEntity.setAudioFile(cursor.getString(cursor.getColumnIndex(KEY_AUDIOFILE)));
                allAudioEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTEXT)));
                allAudioEntity.setAudioTriggerGroup(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                allAudioEntity.setDegree(cursor.getString(cursor.getColumnIndex(KEY_DEGREE)));
                allAudioEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                allAudioEntity.setRoute(cursor.getString(cursor.getColumnIndex(KEY_ROUTE)));
                allAudioEntity.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
                allRouteEntities.add(allAudioEntity);
            } while (cursor.moveToNext());
        } else {
            allRouteEntities.clear();
        }
        cursor.close();

        close();
        return allRouteEntities;
    }

    /**
     * Filters only by exact trigger group; selectDataByTriggerIdAndDegree runs the identical query
     * and mapping.
     */
    public ArrayList<AllAudioEntity> selectDataByTrigger(String audioTriggerGroup) {
        ArrayList<AllAudioEntity> allRouteEntities = new ArrayList<>();

        open();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_AUDIOTRIGGERGROUP + "=?",
                new String[]{String.valueOf(audioTriggerGroup)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AllAudioEntity allAudioEntity = new AllAudioEntity();
                allAudioEntity.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIOGUIDEID)));
                allAudioEntity.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                allAudioEntity.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                allAudioEntity.setAudioFile(cursor.getString(cursor.getColumnIndex(KEY_AUDIOFILE)));
                allAudioEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTEXT)));
                allAudioEntity.setAudioTriggerGroup(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                allAudioEntity.setDegree(cursor.getString(cursor.getColumnIndex(KEY_DEGREE)));
                allAudioEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                allAudioEntity.setRoute(cursor.getString(cursor.getColumnIndex(KEY_ROUTE)));
                allAudioEntity.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
                allRouteEntities.add(allAudioEntity);
            } while (cursor.moveToNext());
        } else {
            allRouteEntities.clear();
        }
        cursor.close();

        close();
        return allRouteEntities;
    }

    /**
     * Both coordinates must equal the stored values. No distance tolerance is applied, so a point
     * a tiny step away returns an empty list.
     */
    public ArrayList<AllAudioEntity> selectData(String latitude, String longitude) {
        ArrayList<AllAudioEntity> allRouteEntities = new ArrayList<>();

        open();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_LATITUDE + "=? AND " + KEY_LONGITUDE + "=?",
                new String[]{String.valueOf(latitude), String.valueOf(longitude)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AllAudioEntity allAudioEntity = new AllAudioEntity();
                allAudioEntity.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIOGUIDEID)));
                allAudioEntity.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                allAudioEntity.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                allAudioEntity.setAudioFile(cursor.getString(cursor.getColumnIndex(KEY_AUDIOFILE)));
                allAudioEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTEXT)));
                allAudioEntity.setAudioTriggerGroup(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                allAudioEntity.setDegree(cursor.getString(cursor.getColumnIndex(KEY_DEGREE)));
                allAudioEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                allAudioEntity.setRoute(cursor.getString(cursor.getColumnIndex(KEY_ROUTE)));
                allAudioEntity.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
                allRouteEntities.add(allAudioEntity);
            } while (cursor.moveToNext());
        } else {
            allRouteEntities.clear();
        }
        cursor.close();

        close();
        return allRouteEntities;
    }

    /**
     * Runs the same coordinate match as selectData(latitude, longitude) but only reports whether
     * at least one row matched.
     */
    public boolean isAvailable(String latitude, String longitude) {
        boolean available = false;
        open();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_LATITUDE + "=? AND " + KEY_LONGITUDE + "=?",
                new String[]{String.valueOf(latitude), String.valueOf(longitude)});
        available = (cursor.getCount() > 0);
        cursor.close();
        close();
        return available;
    }

    /**
     * Matches the audiofile column exactly and returns an entity built from the first row SQLite
     * yields, or null when none match.
     */
    public AllAudioEntity selectDataByTitle(String audioFile) {
        AllAudioEntity allRouteEntity = null;

        open();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_AUDIOFILE + "=?",
                new String[]{String.valueOf(audioFile)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            allRouteEntity = new AllAudioEntity();
            allRouteEntity.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIOGUIDEID)));
            allRouteEntity.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
            allRouteEntity.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
            allRouteEntity.setAudioFile(cursor.getString(cursor.getColumnIndex(KEY_AUDIOFILE)));
            allRouteEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTEXT)));
            allRouteEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
            allRouteEntity.setAudioTriggerGroup(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
            allRouteEntity.setDegree(cursor.getString(cursor.getColumnIndex(KEY_DEGREE)));
            allRouteEntity.setRoute(cursor.getString(cursor.getColumnIndex(KEY_ROUTE)));
            allRouteEntity.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
        } else {
            allRouteEntity = null;
        }
        cursor.close();

        close();
        return allRouteEntity;
    }

    /**
     * Filters only on the trigger group column; degree is copied into each entity but plays no
     * part in the query.
     */
    public ArrayList<AllAudioEntity> selectDataByTriggerIdAndDegree(String audioTriggerID) {
        ArrayList<AllAudioEntity> allRouteEntities = new ArrayList<>();

        open();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_AUDIOTRIGGERGROUP + "=?",
                new String[]{String.valueOf(audioTriggerID)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AllAudioEntity allAudioEntity = new AllAudioEntity();
                allAudioEntity.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIOGUIDEID)));
                allAudioEntity.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                allAudioEntity.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                allAudioEntity.setAudioFile(cursor.getString(cursor.getColumnIndex(KEY_AUDIOFILE)));
                allAudioEntity.setAudioText(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTEXT)));
                allAudioEntity.setAudioTriggerGroup(cursor.getString(cursor.getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                allAudioEntity.setDegree(cursor.getString(cursor.getColumnIndex(KEY_DEGREE)));
                allAudioEntity.setVideoUrl(cursor.getString(cursor.getColumnIndex(KEY_VIDEOURL)));
                allAudioEntity.setRoute(cursor.getString(cursor.getColumnIndex(KEY_ROUTE)));
                allAudioEntity.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE)));
                allRouteEntities.add(allAudioEntity);
            } while (cursor.moveToNext());
        } else {
            allRouteEntities.clear();
        }
        cursor.close();

        close();
        return allRouteEntities;
    }

    /**
     * Reads lastupdateddate from one row picked by LIMIT 1 without ORDER BY, so SQLite chooses the
     * row. The result stands for the whole table only when all rows carry the same date. It
     * returns null on an empty table or when the query throws, for example if the table does not
     * exist.
     */
    public String getLastUpdatedDate() {
        open();
        String lastupdateddate = null;
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("SELECT " + KEY_LASTUPDATEDDATE + " FROM " + TBL_DB + " limit 1 ", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastupdateddate = cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATEDDATE));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return lastupdateddate;
    }

    /**
     * Checks sqlite_master first so that a missing table yields 0 instead of an SQL error. The
     * open() above is what gives isTableExist its connection.
     */
    public int getCount() {
        open();
        int count = 0;
        if(isTableExist()) {
            // The cursor's getCount gives the total row count, for example 0 for an empty table.
            Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB, null);
            count = cursor.getCount();
            cursor.close();
        }
        close();
        return count;
    }

    /**
     * Must be called while database is open, because it neither opens nor closes the connection.
     * TBL_DB is a constant, so concatenating it into the query adds no caller input.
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

}
