/*
 * Stores and queries tour and attraction records in one SQLite table, mapping each row to and from
 * a TourAttraction. Nearly every data method follows the same cycle. open() puts a writable
 * connection from the helper into the shared database field, and the method runs a query with any
 * arguments bound. It then copies columns by name, closes the cursor and calls close(). Writes go
 * through insert, the id-keyed upsert updateData, the single-column updates and the deletes by id
 * or recid, and each of these first runs a SELECT to see whether a matching row exists.
 * isTableExist does not open the connection itself, so it only works between open() and close(),
 * which is where the list methods and getCount call it.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to the database name passed to its constructor, so two instances given
 * different names read and write the table in separate database files.
 */
public class TourAttractionsDB {
    /**
     * Table and column names used to build every SQL string and ContentValues key; they must match
     * the table's real columns, because getColumnIndex returns -1 for a name missing from the
     * result. type and tourtype are separate columns: KEY_TYPE is compared with = by insert's
     * duplicate check and selectDataByType, while KEY_TOUR_TYPE is matched with LIKE by the two
     * type-filtered lookups.
     */
    private static String TBL_DB = "tours_attractions";
    private static String KEY_RECID = "recid";
    private static String KEY_TYPE = "type";
    /**
     * The id column is the key for lookups, updates and deletes, but it is not unique on its own:
     * insert refuses only a repeated pair of id and type, so one id can appear once per type.
     */
    private static String KEY_TOUR_ID = "id";
    private static String KEY_TOUR_TITLE = "title";
    private static String KEY_TOUR_IMAGE = "image";
    private static String KEY_TOUR_RATING = "rating";
    private static String KEY_TOUR_REVIEW = "review";
    private static String KEY_TOUR_PRICE = "price";
    private static String KEY_TOUR_DISCOUNTEDPRICE = "discountedprice";
    private static String KEY_TOUR_TYPE = "tourtype";
    private static String KEY_TOUR_BUYNOW = "buynow";
    private static String KEY_TOUR_CORD_LATTITUDE = "lattitude";
    private static String KEY_TOUR_CORD_LONGITUDE = "longitude";
    private static String KEY_ATTRACTIONSID = "attractionsid";
    private static String KEY_WALKINGID = "walkingid";
    private static String KEY_AUDIOFILE = "audiofile";
    private static String KEY_AUDIOURL = "audiourl";
    private static String KEY_AUDIOSIZE = "audiosize";
    private static String KEY_AUDIOTEXT = "audiotext";
    private static String KEY_AUDIOTRIGGERGROUP = "audiotriggergroup";
    private static String KEY_LOCALURL = "localurl";
    private static String KEY_FLAGREVIEW = "flagreview";
    private static String KEY_LASTUPDATEDDATE = "lastupdateddate";
    /**
     * sortorder is the one int column written; the readers use it only in ORDER BY and never copy
     * it back into the TourAttraction they build.
     */
    private static String KEY_SORTORDER = "sortorder";

    /**
     * Built once per instance and kept for its lifetime; every open() asks it for the writable
     * connection.
     */
    DatabaseHelper helper;
    /**
     * Reassigned by each open() and closed by each close(), so it is only usable inside a single
     * method call; isTableExist reads it without opening it first.
     */
    SQLiteDatabase database;

    /**
     * Only creates the helper; this class opens no connection until a data method calls open().
     */
    public TourAttractionsDB(Context context, String databaseName) {
        helper = new DatabaseHelper(context, databaseName);
    }

    /**
     * Fetches the writable connection only when the helper reports a database name. With a null
     * name the field keeps its previous value, which is null before any successful open, and the
     * caller's following rawQuery would then throw a NullPointerException. The SQLException here
     * is the unchecked android.database one, so callers are not forced to catch it.
     */
    public void open() throws SQLException {
        if (helper.getDatabaseName() != null)
            database = helper.getWritableDatabase();
    }

    /**
     * Closes whatever connection the last open() stored; every data method calls it as its final
     * step after closing its cursor, so no cursor outlives the connection it reads from.
     */
    public void close() {
        database.close();
    }

    /**
     * insert into tour attractions table
     **/
    public long insert(String id, String recid, String type, String tourTitle,
            String tourImage, String rating, String review, String price,
            String discountPrice, String tourType, String buynow, String cordLat, String cordLong,
                       String attractionsid, String walkingid, String audiofile, String audiourl, String audiosize,
                       String audiotext, String audiotriggergroup, String localurl, String flagreview, String lastupdateddate,
                       int sortorder) {
        // Inserts one row unless a row with the same id and type already exists, returning 0 in
        // that case with nothing written, otherwise the row id from insertWithOnConflict. Example:
        // insert with id "12" and type "tour" returns a row id the first time and 0 the second,
        // while a third call with id "12" and type "attraction" adds a second row under the same
        // id.
        long success = 0;
        open();
        // The duplicate check pairs id with the type column, not tourtype; updateData,
        // updateLocalAudio, updateImageData and deleteTourAttraction key on id alone and so act on
        // every row sharing it.
        String query = "SELECT * FROM " + TBL_DB + " where " + KEY_TOUR_ID
                + "=? AND " + KEY_TYPE + "=?";

        // String.valueOf on a null String yields the text "null", so a null id or type is searched
        // for as that word rather than as SQL NULL.
        Cursor cursor = database.rawQuery(query,
                new String[]{String.valueOf(id), String.valueOf(type)});
        // No try/finally guards this method, so the early return has to close both the cursor and
        // the connection itself, or they stay open after the call.
        if (cursor.getCount() > 0) {
            cursor.close();
            close();
            return success;
        }

        // Every column except SQLite's own row id is filled from the arguments; a null argument is
        // stored as SQL NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TOUR_ID, id);
        contentValues.put(KEY_RECID, recid);
        contentValues.put(KEY_TYPE, type);
        contentValues.put(KEY_TOUR_TITLE, tourTitle);
        contentValues.put(KEY_TOUR_IMAGE, tourImage);
        contentValues.put(KEY_TOUR_RATING, rating);
        contentValues.put(KEY_TOUR_REVIEW, review);
        contentValues.put(KEY_TOUR_PRICE, price);
        contentValues.put(KEY_TOUR_DISCOUNTEDPRICE, discountPrice);
        contentValues.put(KEY_TOUR_TYPE, tourType);
        contentValues.put(KEY_TOUR_BUYNOW, buynow);
        // Only the two coordinates pass through UDF.validateDouble before storage; every other
        // argument is stored exactly as given.
        contentValues.put(KEY_TOUR_CORD_LATTITUDE,
                UDF.validateDouble(cordLat));
        contentValues.put(KEY_TOUR_CORD_LONGITUDE,
                UDF.validateDouble(cordLong));
        contentValues.put(KEY_ATTRACTIONSID, attractionsid);
        contentValues.put(KEY_WALKINGID, walkingid);
        contentValues.put(KEY_AUDIOFILE, audiofile);
        contentValues.put(KEY_AUDIOURL, audiourl);
        contentValues.put(KEY_AUDIOSIZE, audiosize);
        contentValues.put(KEY_AUDIOTEXT, audiotext);
        contentValues.put(KEY_AUDIOTRIGGERGROUP, audiotriggergroup);
        contentValues.put(KEY_LOCALURL, localurl);
        contentValues.put(KEY_FLAGREVIEW, flagreview);
        contentValues.put(KEY_LASTUPDATEDDATE, lastupdateddate);
        // sortorder is the only value stored as an int; it decides the order of rows in the sorted
        // lookups.
        contentValues.put(KEY_SORTORDER, sortorder);
        
        // CONFLICT_NONE applies no conflict resolution, so a constraint violation is neither
        // turned into a replace nor silently ignored.
        success = database.insertWithOnConflict(TBL_DB, null,
                contentValues, SQLiteDatabase.CONFLICT_NONE);
        // The connection is closed only after the write, so the duplicate check and the insert run
        // on the same connection.
        close();

        return success;
    }

    /**
     * select data from tourattractions table
     ***/
    public ArrayList<TourAttraction> selectData() {

        // Returns every row ordered by sortorder, one TourAttraction per row. Unlike the other
        // readers it wraps the work in try/catch: on any exception it prints the trace, closes
        // what is still open and returns the rows gathered so far, so a failure while reading the
        // fifth row yields a list of the first four rather than an exception.
        ArrayList<TourAttraction> listTours = new ArrayList<TourAttraction>();
        Cursor cursor = null;
        try {
            open();
            // ORDER BY sorts ascending; rows with equal sortorder come back in whatever order
            // SQLite picks, and NULL sort values come first.
            String query = "SELECT * FROM " + TBL_DB + " ORDER BY " + KEY_SORTORDER;

            cursor = database.rawQuery(query, null);
            // Positions on the first row and walks getCount() rows with moveToNext, so each pass
            // reads exactly the row the cursor stands on.
            if (cursor.getCount() > 0) { // if record exist
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    TourAttraction tourAttraction = new TourAttraction();
                    // Each column is located by name with getColumnIndex and read with getString,
                    // which returns the text form of the stored value, so the coordinates come
                    // back as strings whatever type validateDouble produced.
                    tourAttraction.setId(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_ID)));
                    tourAttraction.setRecId(cursor.getString(cursor
                            .getColumnIndex(KEY_RECID)));
                    tourAttraction.setType(cursor.getString(cursor
                            .getColumnIndex(KEY_TYPE)));
                    tourAttraction.setTitle(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TITLE)));
                    tourAttraction.setImage(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_IMAGE)));
                    tourAttraction.setRating(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_RATING)));
                    tourAttraction.setReview(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_REVIEW)));
                    tourAttraction.setPrice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_PRICE)));
                    tourAttraction.setDiscountedprice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                    tourAttraction.setTourType(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TYPE)));
                    tourAttraction.setBuyNow(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_BUYNOW)));
                    tourAttraction.setLatitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                    tourAttraction.setLongitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                    tourAttraction
                            .setAttractionId(cursor.getString(cursor
                                    .getColumnIndex(KEY_ATTRACTIONSID)));
                    tourAttraction.setWalkingId(cursor.getString(cursor
                            .getColumnIndex(KEY_WALKINGID)));
                    tourAttraction.setAudioFile(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOFILE)));
                    tourAttraction.setAudioUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOURL)));
                    tourAttraction.setAudioSize(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOSIZE)));
                    tourAttraction.setAudioText(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTEXT)));
                    tourAttraction
                            .setAudioTriggerGroup(cursor.getString(cursor
                                    .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                    tourAttraction.setLocalUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_LOCALURL)));
                    tourAttraction.setFlagReview(cursor.getString(cursor
                            .getColumnIndex(KEY_FLAGREVIEW)));
                    tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(KEY_LASTUPDATEDDATE)));
                    // The object is added only after every column except sortorder has been copied
                    // into it.
                    listTours.add(tourAttraction);
                    cursor.moveToNext();
                }
            } else {
                listTours.clear();
            }

            // On the normal path the cursor is closed before the connection, the same order the
            // catch block follows.
            cursor.close();
            close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (database != null && database.isOpen())
                close();
        }
        return listTours;
    }


    public ArrayList<TourAttraction> getSearchResult(String searchText)
    {
        // Finds rows whose title contains searchText anywhere, ordered by sortorder. The argument
        // is bound as %searchText%, and SQLite's LIKE ignores case only for ASCII letters, so
        // "old" matches "Old Town" and "Golden Gate". A null searchText becomes the pattern
        // %null%, and any % or _ in the text act as wildcards because they are not escaped.
        ArrayList<TourAttraction> tourAttractionListBySearch=new ArrayList<>();
        // Any exception is printed and swallowed, and the list built up to that point is returned.
        try
        {
            open();
            String query = "SELECT * FROM " + TBL_DB + " WHERE "+KEY_TOUR_TITLE +" LIKE ? ORDER BY " + KEY_SORTORDER;

            Cursor cursor = database.rawQuery(query, new String[]{"%" + searchText + "%"});
            if (cursor.getCount() > 0) { // if record exist
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                {

                    TourAttraction tourAttraction = new TourAttraction();
                    tourAttraction.setId(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_ID)));
                    tourAttraction.setRecId(cursor.getString(cursor
                            .getColumnIndex(KEY_RECID)));
                    tourAttraction.setType(cursor.getString(cursor
                            .getColumnIndex(KEY_TYPE)));
                    tourAttraction.setTitle(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TITLE)));
                    tourAttraction.setImage(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_IMAGE)));
                    tourAttraction.setRating(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_RATING)));
                    tourAttraction.setReview(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_REVIEW)));
                    tourAttraction.setPrice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_PRICE)));
                    tourAttraction.setDiscountedprice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                    tourAttraction.setTourType(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TYPE)));
                    tourAttraction.setBuyNow(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_BUYNOW)));
                    tourAttraction.setLatitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                    tourAttraction.setLongitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                    tourAttraction
                            .setAttractionId(cursor.getString(cursor
                                    .getColumnIndex(KEY_ATTRACTIONSID)));
                    tourAttraction.setWalkingId(cursor.getString(cursor
                            .getColumnIndex(KEY_WALKINGID)));
                    tourAttraction.setAudioFile(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOFILE)));
                    tourAttraction.setAudioUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOURL)));
                    tourAttraction.setAudioSize(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOSIZE)));
                    tourAttraction.setAudioText(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTEXT)));
                    tourAttraction
                            .setAudioTriggerGroup(cursor.getString(cursor
                                    .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                    tourAttraction.setLocalUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_LOCALURL)));
                    tourAttraction.setFlagReview(cursor.getString(cursor
                            .getColumnIndex(KEY_FLAGREVIEW)));
                    tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(KEY_LASTUPDATEDDATE)));
                    tourAttractionListBySearch.add(tourAttraction);
                    cursor.moveToNext();
                }
            } else {
                tourAttractionListBySearch.clear();
            }

            cursor.close();
            close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return tourAttractionListBySearch;
    }

    /**
     * select walking tour data from tourattractions table
     ***/
    public TourAttraction selectDataWalkig(String tourid) {

        ArrayList<TourAttraction> listTours = new ArrayList<TourAttraction>();
        TourAttraction tourAttraction = null;
        // The query keeps only rows whose walkingid is non-empty: NOT IN ('') drops the empty
        // string, and because NULL NOT IN ('') evaluates to NULL rather than true, rows with a
        // NULL walkingid are dropped as well.
        open();
        // the id is compared as a bound argument here
        String query= "SELECT * FROM " + TBL_DB + " WHERE " + KEY_WALKINGID + " NOT IN ('') AND "+KEY_TOUR_ID+"=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(tourid)});
        if (cursor.getCount() > 0) { // if record exist
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                // A new object replaces the previous one on each pass, so with several matching
                // rows the method returns the last one the cursor yields, and null when no row
                // matches.
                tourAttraction = new TourAttraction();
                tourAttraction.setId(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_ID)));
                tourAttraction.setRecId(cursor.getString(cursor
                        .getColumnIndex(KEY_RECID)));
                tourAttraction.setType(cursor.getString(cursor
                        .getColumnIndex(KEY_TYPE)));
                tourAttraction.setTitle(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_TITLE)));
                tourAttraction.setImage(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_IMAGE)));
                tourAttraction.setRating(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_RATING)));
                tourAttraction.setReview(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_REVIEW)));
                tourAttraction.setPrice(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_PRICE)));
                tourAttraction.setDiscountedprice(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                tourAttraction.setTourType(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_TYPE)));
                tourAttraction.setBuyNow(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_BUYNOW)));
                tourAttraction.setLatitude(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                tourAttraction.setLongitude(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                tourAttraction.setAttractionId(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTRACTIONSID)));
                tourAttraction.setWalkingId(cursor.getString(cursor
                        .getColumnIndex(KEY_WALKINGID)));
                tourAttraction.setAudioFile(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOFILE)));
                tourAttraction.setAudioUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOURL)));
                tourAttraction.setAudioSize(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOSIZE)));
                tourAttraction.setAudioText(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOTEXT)));
                tourAttraction.setAudioTriggerGroup(cursor
                        .getString(cursor
                                .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                tourAttraction.setLocalUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_LOCALURL)));
                tourAttraction.setFlagReview(cursor.getString(cursor
                        .getColumnIndex(KEY_FLAGREVIEW)));
                tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                        .getColumnIndex(KEY_LASTUPDATEDDATE)));
                listTours.add(tourAttraction);
                cursor.moveToNext();
            }
        } else {
            listTours.clear();
        }

        cursor.close();
        close();

        return tourAttraction;
    }

    /**
     * select all walking tour data from tourattractions table
     ***/
    public ArrayList<TourAttraction> selectDataWalkig() {

        // Returns every row with a non-empty, non-NULL walkingid, using the same filter as the
        // one-argument overload but with no id condition and no ORDER BY, so the list order is
        // whatever SQLite returns. If the table is missing the list comes back empty and the
        // connection is still closed.
        ArrayList<TourAttraction> listTours = new ArrayList<TourAttraction>();
        TourAttraction tourAttraction = null;
        open();
        // isTableExist relies on the connection opened just above; it never opens one itself.
        if (isTableExist()) {
            String query = "SELECT * FROM " + TBL_DB + " WHERE "
                    + KEY_WALKINGID + " NOT IN ('')";

            Cursor cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) { // if record exist
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    tourAttraction = new TourAttraction();
                    tourAttraction.setId(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_ID)));
                    tourAttraction.setRecId(cursor.getString(cursor
                            .getColumnIndex(KEY_RECID)));
                    tourAttraction.setType(cursor.getString(cursor
                            .getColumnIndex(KEY_TYPE)));
                    tourAttraction.setTitle(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TITLE)));
                    tourAttraction.setImage(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_IMAGE)));
                    tourAttraction.setRating(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_RATING)));
                    tourAttraction.setReview(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_REVIEW)));
                    tourAttraction.setPrice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_PRICE)));
                    tourAttraction.setDiscountedprice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                    tourAttraction.setTourType(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TYPE)));
                    tourAttraction.setBuyNow(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_BUYNOW)));
                    tourAttraction.setLatitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                    tourAttraction.setLongitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                    tourAttraction.setAttractionId(cursor.getString(cursor
                            .getColumnIndex(KEY_ATTRACTIONSID)));
                    tourAttraction.setWalkingId(cursor.getString(cursor
                            .getColumnIndex(KEY_WALKINGID)));
                    tourAttraction.setAudioFile(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOFILE)));
                    tourAttraction.setAudioUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOURL)));
                    tourAttraction.setAudioSize(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOSIZE)));
                    tourAttraction.setAudioText(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTEXT)));
                    tourAttraction.setAudioTriggerGroup(cursor
                            .getString(cursor
                                    .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                    tourAttraction.setLocalUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_LOCALURL)));
                    tourAttraction.setFlagReview(cursor.getString(cursor
                            .getColumnIndex(KEY_FLAGREVIEW)));
                    tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(KEY_LASTUPDATEDDATE)));
                    listTours.add(tourAttraction);
                    cursor.moveToNext();
                }
            } else {
                listTours.clear();
            }

            // The cursor is closed inside the table check because it only exists there; the
            // close() below runs on both paths.
            cursor.close();
        }

        close();

        return listTours;
    }

    /**
     * select first matching record from tourattractions table by id
     ***/
    public TourAttraction selectDataById(String id) {

        // Returns the row with the given id that has the smallest sortorder, or null when no row
        // has that id. Since insert allows one id under several types, the ORDER BY decides which
        // is returned: rows for id "7" with sortorder 3 and 1 yield the one with 1.
        TourAttraction tourAttraction = null;
        open();
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TOUR_ID
                + "=? ORDER BY " + KEY_SORTORDER;

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) { // if record exist
            // Only the first row of the sorted result is mapped; the rest is ignored.
            cursor.moveToFirst();

            tourAttraction = new TourAttraction();
            tourAttraction.setId(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_ID)));
            tourAttraction.setRecId(cursor.getString(cursor
                    .getColumnIndex(KEY_RECID)));
            tourAttraction.setType(cursor.getString(cursor
                    .getColumnIndex(KEY_TYPE)));
            tourAttraction.setTitle(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_TITLE)));
            tourAttraction.setImage(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_IMAGE)));
            tourAttraction.setRating(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_RATING)));
            tourAttraction.setReview(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_REVIEW)));
            tourAttraction.setPrice(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_PRICE)));
            tourAttraction.setDiscountedprice(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
            tourAttraction.setTourType(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_TYPE)));
            tourAttraction.setBuyNow(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_BUYNOW)));
            tourAttraction.setLatitude(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
            tourAttraction.setLongitude(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
            tourAttraction
                    .setAttractionId(cursor.getString(cursor
                            .getColumnIndex(KEY_ATTRACTIONSID)));
            tourAttraction.setWalkingId(cursor.getString(cursor
                    .getColumnIndex(KEY_WALKINGID)));
            tourAttraction.setAudioFile(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOFILE)));
            tourAttraction.setAudioUrl(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOURL)));
            tourAttraction.setAudioSize(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOSIZE)));
            tourAttraction.setAudioText(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOTEXT)));
            tourAttraction
                    .setAudioTriggerGroup(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
            tourAttraction.setLocalUrl(cursor.getString(cursor
                    .getColumnIndex(KEY_LOCALURL)));
            tourAttraction.setFlagReview(cursor.getString(cursor
                    .getColumnIndex(KEY_FLAGREVIEW)));
            tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                    .getColumnIndex(KEY_LASTUPDATEDDATE)));
        }

        cursor.close();
        close();

        return tourAttraction;
    }

    /**
     * select data from tourattractions table by audio trigger group
     ***/
    public List<TourAttraction> selectDataByTriggerGroup(String triggergroup) {

        // Returns every row whose audiotriggergroup equals the argument under =, ordered by
        // sortorder, or an empty list when none match; the declared type is List but the object is
        // a fresh ArrayList each call.
        ArrayList<TourAttraction> listTours = new ArrayList<TourAttraction>();
        TourAttraction tourAttraction = null;
        open();
        String query = "SELECT * FROM " + TBL_DB + " WHERE "
                + KEY_AUDIOTRIGGERGROUP + "=? ORDER BY "
                + KEY_SORTORDER;

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(triggergroup)});

        if (cursor.getCount() > 0) { // if record exist
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                tourAttraction = new TourAttraction();
                tourAttraction.setId(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_ID)));
                tourAttraction.setRecId(cursor.getString(cursor
                        .getColumnIndex(KEY_RECID)));
                tourAttraction.setType(cursor.getString(cursor
                        .getColumnIndex(KEY_TYPE)));
                tourAttraction.setTitle(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_TITLE)));
                tourAttraction.setImage(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_IMAGE)));
                tourAttraction.setRating(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_RATING)));
                tourAttraction.setReview(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_REVIEW)));
                tourAttraction.setPrice(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_PRICE)));
                tourAttraction.setDiscountedprice(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                tourAttraction.setTourType(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_TYPE)));
                tourAttraction.setBuyNow(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_BUYNOW)));
                tourAttraction.setLatitude(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                tourAttraction.setLongitude(cursor.getString(cursor
                        .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                tourAttraction
                        .setAttractionId(cursor.getString(cursor
                                .getColumnIndex(KEY_ATTRACTIONSID)));
                tourAttraction.setWalkingId(cursor.getString(cursor
                        .getColumnIndex(KEY_WALKINGID)));
                tourAttraction.setAudioFile(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOFILE)));
                tourAttraction.setAudioUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOURL)));
                tourAttraction.setAudioSize(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOSIZE)));
                tourAttraction.setAudioText(cursor.getString(cursor
                        .getColumnIndex(KEY_AUDIOTEXT)));
                tourAttraction
                        .setAudioTriggerGroup(cursor.getString(cursor
                                .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                tourAttraction.setLocalUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_LOCALURL)));
                tourAttraction.setFlagReview(cursor.getString(cursor
                        .getColumnIndex(KEY_FLAGREVIEW)));
                tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                        .getColumnIndex(KEY_LASTUPDATEDDATE)));
                listTours.add(tourAttraction);
                cursor.moveToNext();
            }
        } else {
            listTours.clear();
        }

        cursor.close();
        close();

        return listTours;
    }

    /**
     * select first matching record from tourattractions table by id and tour type
     ***/
    public TourAttraction selectDataById(String id, String type) {

        // The type argument is matched against the tourtype column, not the type column, and as a
        // substring, because it is bound as %type%. With id "7" and type "bus", rows with tourtype
        // "Bus" and "City bus" both qualify, since LIKE ignores ASCII case, and ORDER BY tourtype
        // returns the one that sorts first. Returns null when nothing matches.
        TourAttraction tourAttraction = null;
        open();
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TOUR_ID
                + "=? AND "
                + KEY_TOUR_TYPE + " LIKE ? ORDER BY " + KEY_TOUR_TYPE;

        Cursor cursor = database.rawQuery(query,
                new String[]{String.valueOf(id), "%" + type + "%"});
        if (cursor.getCount() > 0) { // if record exist
            cursor.moveToFirst();

            tourAttraction = new TourAttraction();
            tourAttraction.setId(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_ID)));
            tourAttraction.setRecId(cursor.getString(cursor
                    .getColumnIndex(KEY_RECID)));
            tourAttraction.setType(cursor.getString(cursor
                    .getColumnIndex(KEY_TYPE)));
            tourAttraction.setTitle(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_TITLE)));
            tourAttraction.setImage(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_IMAGE)));
            tourAttraction.setRating(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_RATING)));
            tourAttraction.setReview(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_REVIEW)));
            tourAttraction.setPrice(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_PRICE)));
            tourAttraction.setDiscountedprice(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
            tourAttraction.setTourType(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_TYPE)));
            tourAttraction.setBuyNow(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_BUYNOW)));
            tourAttraction.setLatitude(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
            tourAttraction.setLongitude(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
            tourAttraction
                    .setAttractionId(cursor.getString(cursor
                            .getColumnIndex(KEY_ATTRACTIONSID)));
            tourAttraction.setWalkingId(cursor.getString(cursor
                    .getColumnIndex(KEY_WALKINGID)));
            tourAttraction.setAudioFile(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOFILE)));
            tourAttraction.setAudioUrl(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOURL)));
            tourAttraction.setAudioSize(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOSIZE)));
            tourAttraction.setAudioText(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOTEXT)));
            tourAttraction
                    .setAudioTriggerGroup(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
            tourAttraction.setLocalUrl(cursor.getString(cursor
                    .getColumnIndex(KEY_LOCALURL)));
            tourAttraction.setFlagReview(cursor.getString(cursor
                    .getColumnIndex(KEY_FLAGREVIEW)));
            tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                    .getColumnIndex(KEY_LASTUPDATEDDATE)));
        }

        cursor.close();
        close();

        return tourAttraction;
    }

    /**
     * select data from tourattractions table by type
     ***/
    public ArrayList<TourAttraction> selectDataByType(String type) {

        // Returns rows whose type column equals the argument, ordered by sortorder. The table
        // check makes it return an empty list, not fail with a missing-table error, when the table
        // has not been created.
        ArrayList<TourAttraction> listTours = new ArrayList<TourAttraction>();
        open();
        if (isTableExist()) {
            String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TYPE
                    + "=? ORDER BY " + KEY_SORTORDER;

            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(type)});
            if (cursor.getCount() > 0) { // if record exist
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    TourAttraction tourAttraction = new TourAttraction();
                    tourAttraction.setId(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_ID)));
                    tourAttraction.setRecId(cursor.getString(cursor
                            .getColumnIndex(KEY_RECID)));
                    tourAttraction.setType(cursor.getString(cursor
                            .getColumnIndex(KEY_TYPE)));
                    tourAttraction.setTitle(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TITLE)));
                    tourAttraction.setImage(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_IMAGE)));
                    tourAttraction.setRating(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_RATING)));
                    tourAttraction.setReview(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_REVIEW)));
                    tourAttraction.setPrice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_PRICE)));
                    tourAttraction.setDiscountedprice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                    tourAttraction.setTourType(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TYPE)));
                    tourAttraction.setBuyNow(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_BUYNOW)));
                    tourAttraction.setLatitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                    tourAttraction.setLongitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                    tourAttraction.setAttractionId(cursor.getString(cursor
                            .getColumnIndex(KEY_ATTRACTIONSID)));
                    tourAttraction.setWalkingId(cursor.getString(cursor
                            .getColumnIndex(KEY_WALKINGID)));
                    tourAttraction.setAudioFile(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOFILE)));
                    tourAttraction.setAudioUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOURL)));
                    tourAttraction.setAudioSize(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOSIZE)));
                    tourAttraction.setAudioText(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTEXT)));
                    tourAttraction.setAudioTriggerGroup(cursor
                            .getString(cursor
                                    .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                    tourAttraction.setLocalUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_LOCALURL)));
                    tourAttraction.setFlagReview(cursor.getString(cursor
                            .getColumnIndex(KEY_FLAGREVIEW)));
                    tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(KEY_LASTUPDATEDDATE)));
                    listTours.add(tourAttraction);
                    cursor.moveToNext();
                }
            } else {
                listTours.clear();
            }

            cursor.close();
        }

        close();

        return listTours;
    }

    /**
     * select data from tourattractions table by tour type
     ***/
    public ArrayList<TourAttraction> selectDataTypeByTourType(String type,
            String tourType) {

        // Filters on two columns: type must equal the first argument, and tourtype must match the
        // second through LIKE. The second argument gets no added wildcards, so it works as a
        // case-insensitive whole-value match unless the caller includes % or _ itself: "walking"
        // matches "Walking" but not "Bus,Walking", while "%walking%" matches both.
        ArrayList<TourAttraction> listTours = new ArrayList<TourAttraction>();
        open();
        if (isTableExist()) {
            String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TYPE
                    + "=? AND " + KEY_TOUR_TYPE + " LIKE ? COLLATE NOCASE ORDER BY "
                    + KEY_SORTORDER;

            // String.valueOf turns a null argument into the text "null" before binding; passing a
            // Java null in the bind array would make rawQuery throw IllegalArgumentException.
            Cursor cursor = database.rawQuery(query,
                    new String[]{String.valueOf(type), String.valueOf(tourType)});
            if (cursor.getCount() > 0) { // if record exist
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    TourAttraction tourAttraction = new TourAttraction();
                    tourAttraction.setId(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_ID)));
                    tourAttraction.setRecId(cursor.getString(cursor
                            .getColumnIndex(KEY_RECID)));
                    tourAttraction.setType(cursor.getString(cursor
                            .getColumnIndex(KEY_TYPE)));
                    tourAttraction.setTitle(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TITLE)));
                    tourAttraction.setImage(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_IMAGE)));
                    tourAttraction.setRating(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_RATING)));
                    tourAttraction.setReview(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_REVIEW)));
                    tourAttraction.setPrice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_PRICE)));
                    tourAttraction.setDiscountedprice(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
                    tourAttraction.setTourType(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_TYPE)));
                    tourAttraction.setBuyNow(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_BUYNOW)));
                    tourAttraction.setLatitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
                    tourAttraction.setLongitude(cursor.getString(cursor
                            .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
                    tourAttraction.setAttractionId(cursor.getString(cursor
                            .getColumnIndex(KEY_ATTRACTIONSID)));
                    tourAttraction.setWalkingId(cursor.getString(cursor
                            .getColumnIndex(KEY_WALKINGID)));
                    tourAttraction.setAudioFile(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOFILE)));
                    tourAttraction.setAudioUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOURL)));
                    tourAttraction.setAudioSize(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOSIZE)));
                    tourAttraction.setAudioText(cursor.getString(cursor
                            .getColumnIndex(KEY_AUDIOTEXT)));
                    tourAttraction.setAudioTriggerGroup(cursor
                            .getString(cursor
                                    .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
                    tourAttraction.setLocalUrl(cursor.getString(cursor
                            .getColumnIndex(KEY_LOCALURL)));
                    tourAttraction.setFlagReview(cursor.getString(cursor
                            .getColumnIndex(KEY_FLAGREVIEW)));
                    tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(KEY_LASTUPDATEDDATE)));
                    listTours.add(tourAttraction);
                    cursor.moveToNext();
                }
            } else {
                listTours.clear();
            }

            cursor.close();
        }

        close();

        return listTours;
    }

    /**
     * get no of records in tour attractions table
     ***/
    public int getCount() {
        // Counts rows by running SELECT * and reading the cursor's size, and returns 0 when the
        // table does not exist.
        int count = 0;
        open();
        if (isTableExist()) {
            String query = "SELECT * FROM " + TBL_DB;
            Cursor cursor = database.rawQuery(query, null);
            // The cursor has to step through the whole result to report its size, so the cost
            // grows with the number of rows.
            count = cursor.getCount();

            cursor.close();
        } else {
            count = 0;
        }
        close();

        return count;
    }

    /**
     * select data from tour attractions table from tour title given
     ***/
    public TourAttraction SelectFromTitle(String title) {
        // Returns the first row whose title equals the argument under =, or null when none does.
        // Unlike getSearchResult this compares whole values, case-sensitively under SQLite's
        // default collation, and it has no ORDER BY, so with duplicate titles the row returned is
        // whichever SQLite yields first.
        ArrayList<TourAttraction> listTourAttractions = new ArrayList<TourAttraction>();
        TourAttraction tourAttraction = null;
        open();

        String query = "SELECT * FROM " + TBL_DB + " where " + KEY_TOUR_TITLE
                + "=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(title)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first matched row is mapped.
            tourAttraction = new TourAttraction();
            tourAttraction.setId(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_ID)));
            tourAttraction.setRecId(cursor.getString(cursor
                    .getColumnIndex(KEY_RECID)));
            tourAttraction.setType(cursor.getString(cursor
                    .getColumnIndex(KEY_TYPE)));
            tourAttraction.setTitle(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_TITLE)));
            tourAttraction.setImage(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_IMAGE)));
            tourAttraction.setRating(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_RATING)));
            tourAttraction.setReview(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_REVIEW)));
            tourAttraction.setPrice(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_PRICE)));
            tourAttraction.setDiscountedprice(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_DISCOUNTEDPRICE)));
            tourAttraction.setTourType(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_TYPE)));
            tourAttraction.setBuyNow(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_BUYNOW)));
            tourAttraction.setLatitude(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_CORD_LATTITUDE)));
            tourAttraction.setLongitude(cursor.getString(cursor
                    .getColumnIndex(KEY_TOUR_CORD_LONGITUDE)));
            tourAttraction.setAttractionId(cursor.getString(cursor
                    .getColumnIndex(KEY_ATTRACTIONSID)));
            tourAttraction.setWalkingId(cursor.getString(cursor
                    .getColumnIndex(KEY_WALKINGID)));
            tourAttraction.setAudioFile(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOFILE)));
            tourAttraction.setAudioUrl(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOURL)));
            tourAttraction.setAudioSize(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOSIZE)));
            tourAttraction.setAudioText(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOTEXT)));
            tourAttraction.setAudioTriggerGroup(cursor.getString(cursor
                    .getColumnIndex(KEY_AUDIOTRIGGERGROUP)));
            tourAttraction.setLocalUrl(cursor.getString(cursor
                    .getColumnIndex(KEY_LOCALURL)));
            tourAttraction.setFlagReview(cursor.getString(cursor
                    .getColumnIndex(KEY_FLAGREVIEW)));
            tourAttraction.setLastUpdatedDate(cursor.getString(cursor
                    .getColumnIndex(KEY_LASTUPDATEDDATE)));
            listTourAttractions.add(tourAttraction);
            // Both branches release the cursor and the connection, so the single return below runs
            // with nothing left open.
            cursor.close();
            close();
        } else {
            cursor.close();
            close();
        }

        return tourAttraction;
    }

    /**
     * update local url in tour attraction table
     **/
    public long updateLocalAudio(String tourid, String localUrl) {
        // Sets localurl on every row with the given id and returns the number of rows changed, or
        // 0 when no row has that id. With one id stored under two types, both rows get the new
        // value and the result is 2.
        long success = 0;
        open();
        // The same args array serves the existence SELECT and the UPDATE's where clause, so both
        // match the same id.
        String[] args = new String[]{String.valueOf(tourid)};
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TOUR_ID
                + "=? ORDER BY " + KEY_TOUR_TYPE;
        Cursor cursor = database.rawQuery(query, args);
        // The SELECT only decides whether to update at all; its ORDER BY has no effect on which
        // rows change, because the update's where clause picks every row with the id.
        if (cursor.getCount() > 0) {// if record exist
            String where = KEY_TOUR_ID + "=?";

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_LOCALURL, localUrl);

            success = database.update(TBL_DB, contentValues, where, args);
        }

        cursor.close();
        close();
        return success;
    }

    /**
     * update in tour attractions table, inserting the record if it does not exist
     **/
    public long updateData(String id, String recid, String type, String tourTitle,
                           String tourImage, String rating, String review, String price,
                           String discountPrice, String tourType, String buynow,
                           String cordLat, String cordLong, String attractionsid,
                           String walkingid, String audiofile, String audiourl, String audiosize,
                           String audiotext, String audiotriggergroup, String localurl,
                           String flagreview, String lastupdateddate, int sortorder) {
        // Upserts by id alone. If any row has this id, every such row is overwritten with the
        // given values, type and tourtype included, and the result is the number of rows changed;
        // otherwise one new row is inserted and the result is its row id. Example: two rows with
        // id "7", one of type "tour" and one of type "attraction", both become identical copies of
        // the new values and the method returns 2.
        long success = 0;
        open();

        // The values are built once, before the existence check, because both branches write them.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_RECID, recid);
        contentValues.put(KEY_TYPE, type);
        contentValues.put(KEY_TOUR_TITLE, tourTitle);
        contentValues.put(KEY_TOUR_IMAGE, tourImage);
        contentValues.put(KEY_TOUR_RATING, rating);
        contentValues.put(KEY_TOUR_REVIEW, review);
        contentValues.put(KEY_TOUR_PRICE, price);
        contentValues.put(KEY_TOUR_DISCOUNTEDPRICE, discountPrice);
        contentValues.put(KEY_TOUR_TYPE, tourType);
        contentValues.put(KEY_TOUR_BUYNOW, buynow);
        contentValues.put(KEY_TOUR_CORD_LATTITUDE,
                UDF.validateDouble(cordLat));
        contentValues.put(KEY_TOUR_CORD_LONGITUDE,
                UDF.validateDouble(cordLong));
        contentValues.put(KEY_ATTRACTIONSID, attractionsid);
        contentValues.put(KEY_WALKINGID, walkingid);
        contentValues.put(KEY_AUDIOFILE, audiofile);
        contentValues.put(KEY_AUDIOURL, audiourl);
        contentValues.put(KEY_AUDIOSIZE, audiosize);
        contentValues.put(KEY_AUDIOTEXT, audiotext);
        contentValues
                .put(KEY_AUDIOTRIGGERGROUP, audiotriggergroup);
        contentValues.put(KEY_LOCALURL, localurl);
        contentValues.put(KEY_FLAGREVIEW, flagreview);
        contentValues.put(KEY_LASTUPDATEDDATE, lastupdateddate);
        contentValues.put(KEY_SORTORDER, sortorder);

        // args is reused as the where arguments of the update, keeping the SELECT and the UPDATE
        // on the same id.
        String[] args = new String[]{String.valueOf(id)};
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TOUR_ID
                + "=?";
        Cursor cursor = database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            String where = KEY_TOUR_ID + "=?";

            success = database.updateWithOnConflict(TBL_DB, contentValues,
                    where, args, SQLiteDatabase.CONFLICT_NONE);

        } else {
            // id is added only on the insert path; the update path needs no id in the values
            // because its where clause already fixes it.
            contentValues.put(KEY_TOUR_ID, id);

            success = database.insertWithOnConflict(TBL_DB, null,
                    contentValues, SQLiteDatabase.CONFLICT_NONE);
        }

        cursor.close();
        close();

        return success;
    }

    /**
     * update image in tour attractions table
     **/
    public long updateImageData(String id, String tourImage) {
        // Replaces only the image column of every row with the given id and returns the number of
        // rows changed. When no row has the id, nothing is written and 0 comes back; unlike
        // updateData it never inserts.
        long success = 0;
        open();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TOUR_IMAGE, tourImage);

        String[] args = new String[]{String.valueOf(id)};
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TOUR_ID
                + "=?";
        Cursor cursor = database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            String where = KEY_TOUR_ID + "=?";

            success = database.updateWithOnConflict(TBL_DB, contentValues,
                    where, args, SQLiteDatabase.CONFLICT_NONE);

        }
        cursor.close();
        close();

        return success;
    }

    /**
     * delete tour attraction from id
     **/
    public long deleteTourAttraction(String id) {
        // Deletes all rows with the given id, whatever their type, and returns how many were
        // removed, 0 when none matched.
        long success = 0;
        open();
        String[] args = new String[]{String.valueOf(id)};
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_TOUR_ID
                + "=?";
        Cursor cursor = database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            String where = KEY_TOUR_ID + "=?";

            success = database.delete(TBL_DB, where, args);
        }
        cursor.close();
        close();

        return success;
    }

    /**
     * delete tour attraction from recid
     **/
    public long deleteTourAttractionByRecId(String recid) {
        // Works like deleteTourAttraction but keys on recid, so it can remove one of several rows
        // sharing an id when their recid values differ.
        long success = 0;
        open();
        String[] args = new String[]{String.valueOf(recid)};
        String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_RECID
                + "=?";
        Cursor cursor = database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            String where = KEY_RECID + "=?";

            success = database.delete(TBL_DB, where, args);
        }
        cursor.close();
        close();

        return success;
    }

    /***
     * Select the last updated date of the first record
     ***/
    public String getLastUpdatedDate() {
        // Reads lastupdateddate from one row chosen by LIMIT 1 with no ORDER BY, so the value is
        // whichever row SQLite returns first, not a maximum over the table. Returns null on an
        // empty table and also when that row's column is NULL.
        String lastUpdatedDate = null;
        open();
        String query = "SELECT "
                + KEY_LASTUPDATEDDATE
                + " FROM "
                + TBL_DB
                + " limit 1 ";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lastUpdatedDate = cursor.getString(cursor
                    .getColumnIndex(KEY_LASTUPDATEDDATE));
        }

        cursor.close();
        close();

        return lastUpdatedDate;
    }

    /**
     * check whether table is exist
     **/
    public boolean isTableExist() {
        // Asks sqlite_master whether an object with the table's name exists. It calls neither
        // open() nor close(): the caller must already hold an open connection and closes it
        // afterwards. The name is the constant TBL_DB, written into the SQL text, not bound.
        Cursor cursor = null;
        cursor = database.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                        + TBL_DB + "'", null);
        if (cursor != null) {
            // The cursor is closed on both outcomes before returning, because the caller goes on
            // using the same connection.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }

    /**
     * delete all records of tour attractions table
     **/
    public long deleteTableTourAttraction() {
        // Passing a null where clause removes every row; the table and its columns stay, so later
        // inserts need no schema work.
        long success = 0;
        open();
        success = database.delete(TBL_DB, null, null);
        close();

        return success;
    }
}
