/*
 * Stores and reads attraction rows in one SQLite table, turning cursor rows into AttractionEntity
 * objects through insert, upsert, partial update, delete and several filtered lookups. Most
 * operations open the database through the helper at their start, close their cursors, then close
 * the database before returning, so callers never hold a connection between calls. The shared
 * database handle is the only mutable state. A method that calls another one here, as the
 * list-based selectDataByType does with selectToMap, finds that handle closed afterwards and must
 * reopen it. That same lookup also reads a wishlist table and a tours_attractions table and maps
 * their rows into the same entity type.
 */
package com.taltelin.hohoapp.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;
import java.util.List;

public class AttractionDB {
    /**
     * The table and column names below are joined straight into SQL text and passed to
     * getColumnIndex, so each must match the stored schema exactly, spelling included. A
     * mismatched name makes getColumnIndex return -1, and the getString call after it then fails.
     */
    private static String TBL_DB = "attractions";

    private static String KEY_ATT_ID = "att_id";
    private static String KEY_RECID = "recid";
    private static String KEY_ATT_CORD_LATTITUDE = "att_cord_lattitude";
    private static String KEY_ATT_CORD_LONGITUDE = "att_cord_longitude";
    private static String KEY_ATT_TITLE = "att_title";
    private static String KEY_ATT_DESCRIPTION = "att_description";
    private static String KEY_ATT_LONG_DESCRIPTION = "att_long_description";
    private static String KEY_ATT_TYPE = "type";
    private static String KEY_ATT_RESTAURANT_URL = "restaurant_url";
    private static String KEY_ATT_BUYNOW = "buynow";
    private static String KEY_ATT_RATING = "att_rating";
    private static String KEY_ATT_REVIEW = "att_review";
    private static String KEY_ATT_PRICE = "price";
    private static String KEY_ATT_IMAGE = "att_image";
    private static String KEY_ATT_SQUARE_IMAGE = "squareimage";
    private static String KEY_ATT_AUDIOFILE = "audiofile";
    private static String KEY_ATT_AUDIOSIZE = "audiosize";
    private static String KEY_ATT_AUDIOURL = "audiourl";
    private static String KEY_ATT_AUDIOTEXT = "audiotext";
    private static String KEY_ATT_LOCALURL = "localurl";
    private static String KEY_FLAGREVIEW = "flagreview";
    /**
     * Written by every insert and upsert; getLastUpdatedDate reads it back from a single row.
     */
    private static String KEY_LASTUPDATEDDATE = "lastupdateddate";
    /**
     * Used only in ORDER BY clauses. None of the read methods copies it into the entity, so its
     * value shows only as the order of the returned lists.
     */
    private static String KEY_SORTORDER = "sortorder";

    /**
     * Builds the connection each time open() runs; created once per instance in the constructor.
     */
    DatabaseHelper helper;
    /**
     * Handle set by open() and released by close(). Every method shares it, so it is only usable
     * between those two calls; isTableExist reads it without opening it first.
     */
    SQLiteDatabase database;

    /**
     * Only builds the helper for the given database name; no connection exists until a method
     * calls open().
     */
    public AttractionDB(Context context, String name) {
        helper = new DatabaseHelper(context, name);

    }

    /**
     * Replaces the shared handle with a writable one from the helper. Most methods call this
     * first, so callers normally do not call it themselves.
     */
    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    /**
     * Closes whatever handle open() last stored. It requires open() to have run at least once on
     * this instance, because the database field starts out null.
     */
    public void close() {
        database.close();
    }


    /**
     * Adds one attraction row only when no row with the same att_id exists. It returns 0 without
     * writing when the id is already present; otherwise it returns the result of
     * insertWithOnConflict, which is the new row id, or -1 if the insert fails. The parameter list
     * puts longitude before latitude while the columns are filled by name below, so the order of
     * arguments at a call site decides which coordinate lands in which column.
     */
    public long insert(String attractionId, String recid, String attCordLongitude, String attCordLattitude, String attTitle,
                       String attDescription, String attlongDescription, String attType, String attRestaurant_url,
                       String attBuyNow, String attRating, String attReview,
                       String attPrice, String attImage, String squareImage, String audioFile, String audiourl,String audioSize,
                       String audioText, String localurl, String flagReview, String lastupdateddate,int sortorder){
        this.open();
        // Checks whether the att_id already exists. The bound parameter keeps the id value out of
        // the SQL text.
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=?", new String[]{attractionId});
        // The early return closes both the cursor and the database, so this exit path is paired
        // with the open() above just like the normal path.
        if (c.getCount() > 0) {
            c.close();
            this.close();
            return  0;
        }
        c.close();
        ContentValues cv = new ContentValues();
        cv.put(KEY_ATT_ID, attractionId);
        cv.put(KEY_RECID, recid);
        // Both coordinates pass through UDF.validateDouble before storage instead of being stored
        // as the raw strings. getByLatLong later compares these two columns against numbers.
        cv.put(KEY_ATT_CORD_LATTITUDE, UDF.validateDouble(attCordLattitude));
        cv.put(KEY_ATT_CORD_LONGITUDE, UDF.validateDouble(attCordLongitude));
        cv.put(KEY_ATT_TITLE, attTitle);
        cv.put(KEY_ATT_DESCRIPTION, attDescription);
        cv.put(KEY_ATT_LONG_DESCRIPTION, attlongDescription);
        cv.put(KEY_ATT_TYPE, attType);
        cv.put(KEY_ATT_RESTAURANT_URL, attRestaurant_url);
        cv.put(KEY_ATT_BUYNOW, attBuyNow);
        cv.put(KEY_ATT_RATING, attRating);
        cv.put(KEY_ATT_REVIEW, attReview);
        cv.put(KEY_ATT_PRICE, attPrice);
        cv.put(KEY_ATT_IMAGE, attImage);
        cv.put(KEY_ATT_SQUARE_IMAGE, squareImage);
        cv.put(KEY_ATT_AUDIOFILE, audioFile);
        cv.put(KEY_ATT_AUDIOSIZE, audioSize);
        cv.put(KEY_ATT_AUDIOURL, audiourl);
        cv.put(KEY_ATT_AUDIOTEXT, audioText);
        cv.put(KEY_ATT_LOCALURL, localurl);
        cv.put(KEY_FLAGREVIEW, flagReview);
        cv.put(KEY_LASTUPDATEDDATE, lastupdateddate);
        cv.put(KEY_SORTORDER,sortorder);
        // CONFLICT_NONE adds no OR clause, so a constraint violation makes the insert return -1
        // rather than replace a row. The att_id check above already catches a repeated id before
        // this point.
        long returnValue = database.insertWithOnConflict(TBL_DB, null, cv,SQLiteDatabase.CONFLICT_NONE);
        this.close();
        return returnValue;
    }

    /**
     * Upserts by att_id: it rewrites every column of an existing row, or inserts a new row when
     * the id is absent. The return value means different things per branch. After an update it is
     * the number of rows changed; after an insert it is the new row id, or -1 on failure. A result
     * of 1 can therefore come from either branch.
     */
    public long update(String attractionId, String recid, String attCordLongitude, String attCordLattitude, String attTitle,
                       String attDescription, String attlongDescription, String attType, String attRestaurant_url,String attBuyNow,String attRating, String attReview,
                       String attPrice, String attImage, String squareImage, String audioFile, String audiourl,String audioSize,
                       String audioText, String localurl, String flagReview, String lastupdateddate,int sortorder){
        this.open();
        // This cursor is used only for its row count, and it stays open until after the write.
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=?", new String[]{attractionId});

        // att_id is left out of the shared values, so the update branch never rewrites the key it
        // filters on.
        ContentValues cv = new ContentValues();
        cv.put(KEY_RECID, recid);
        cv.put(KEY_ATT_CORD_LATTITUDE, UDF.validateDouble(attCordLattitude));
        cv.put(KEY_ATT_CORD_LONGITUDE, UDF.validateDouble(attCordLongitude));
        cv.put(KEY_ATT_TITLE, attTitle);
        cv.put(KEY_ATT_DESCRIPTION, attDescription);
        cv.put(KEY_ATT_LONG_DESCRIPTION, attlongDescription);
        cv.put(KEY_ATT_TYPE, attType);
        cv.put(KEY_ATT_RESTAURANT_URL, attRestaurant_url);
        cv.put(KEY_ATT_BUYNOW, attBuyNow);
        cv.put(KEY_ATT_RATING, attRating);
        cv.put(KEY_ATT_REVIEW, attReview);
        cv.put(KEY_ATT_PRICE, attPrice);
        cv.put(KEY_ATT_IMAGE, attImage);
        cv.put(KEY_ATT_SQUARE_IMAGE, squareImage);
        cv.put(KEY_ATT_AUDIOFILE, audioFile);
        cv.put(KEY_ATT_AUDIOSIZE, audioSize);
        cv.put(KEY_ATT_AUDIOURL, audiourl);
        cv.put(KEY_ATT_AUDIOTEXT, audioText);
        cv.put(KEY_ATT_LOCALURL, localurl);
        cv.put(KEY_FLAGREVIEW, flagReview);
        cv.put(KEY_LASTUPDATEDDATE, lastupdateddate);
        cv.put(KEY_SORTORDER,sortorder);

        long returnValue = 0;
        // Example: with a row for id "42" already stored, the update branch runs and returns 1.
        // With no such row, the insert branch runs and returns the new row id.
        if (c.getCount() > 0) {
            String strFilter = KEY_ATT_ID + "=?";
            returnValue = database.updateWithOnConflict(TBL_DB, cv, strFilter, new String[]{attractionId},SQLiteDatabase.CONFLICT_NONE);
        } else {
            // Only the insert path needs the key column added to the values.
            cv.put(KEY_ATT_ID, attractionId);
            returnValue = database.insertWithOnConflict(TBL_DB, null, cv, SQLiteDatabase.CONFLICT_NONE);
        }
        c.close();
        this.close();
        return returnValue;
    }

    /**
     * Replaces only the att_image column of the row with this att_id and leaves every other column
     * as it was. It returns the number of updated rows, or 0 when no row has that id, and it never
     * inserts.
     */
    public long updateImageData(String attractionId,String attimage){
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=?", new String[]{attractionId});

        ContentValues cv = new ContentValues();
        cv.put(KEY_ATT_IMAGE, attimage);

        long returnValue = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            String strFilter = KEY_ATT_ID + "=?";
            returnValue = database.updateWithOnConflict(TBL_DB, cv, strFilter, new String[]{attractionId},SQLiteDatabase.CONFLICT_NONE);
        } 
        c.close();
        this.close();
        return returnValue;
    }

    /**
     * Removes the rows whose att_id matches and returns how many were deleted. When nothing
     * matches, the count check skips the delete call and the method returns 0.
     */
    public long delete(String attractionId){
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=?", new String[]{attractionId});
        long returnValue = 0;
        if (c.getCount() > 0) {
            String strFilter = KEY_ATT_ID + "=?";
            returnValue = database.delete(TBL_DB, strFilter, new String[]{attractionId});
        }
        c.close();
        this.close();
        return returnValue;
    }
    
    /**
     * Works like delete but is keyed on recid, which this class does not require to be unique.
     * Every row sharing the recid is removed, so the returned count can be greater than 1.
     */
    public long deleteByRecId(String recId){
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_RECID + "=?", new String[]{recId});
        long returnValue = 0;
        if (c.getCount() > 0) {
            String strFilter = KEY_RECID + "=?";
            returnValue = database.delete(TBL_DB, strFilter, new String[]{recId});
        }
        c.close();
        this.close();
        return returnValue;
    }


    /**
     * Loads every row of the table as entities ordered by sortorder. It returns an empty list,
     * never null, when the table has no rows.
     */
    public ArrayList<AttractionEntity> selectData() {
        ArrayList<AttractionEntity> list = new ArrayList<>();
        this.open();
        // Rows come back in ascending sortorder; in SQLite, rows with a NULL sortorder sort first.
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " ORDER BY "+KEY_SORTORDER, null);
        if (c.getCount() > 0) {
            // getCount is checked first because the do-while reads a row before it tests
            // moveToNext, and that read needs at least one row to exist. The same guard protects
            // every loop in this class.
            c.moveToFirst();
            do {
                AttractionEntity entity = new AttractionEntity();
                // Each column is looked up by name, so the physical column order of the table does
                // not matter. The same mapping is repeated in every reader below.
                entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                list.add(entity);
            } while (c.moveToNext());
        } else {
            list.clear();
        }
        c.close();
        this.close();
        return list;
    }

    /**
     * Returns the single row with this att_id, or null when none exists. Because of LIMIT 1, only
     * the first match is read even if the id occurs more than once.
     */
    @Nullable
    public AttractionEntity selectDataById(@NonNull String id) {
        AttractionEntity entity = null;
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=? LIMIT 1", new String[]{id});
        if (c.getCount() > 0) {
            c.moveToFirst();
            entity = new AttractionEntity();
            entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
            entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
            entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
            entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
            entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
            entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
            entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
            entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
            entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
            entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
            entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
            entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
            entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
            entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
            entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
            entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
            entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
            entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
            entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
            entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
            entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
            entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
        }

        c.close();
        this.close();
        return entity;
    }

    /**
     * Builds one list from a set of category labels. Each entry of type is compared with localized
     * strings from the activity's resources, so callers must pass those same resource strings.
     * Matching rows are appended in a fixed order: attraction rows, then wishlist rows for userId,
     * then walking-tour rows, then restaurant rows. The method applies no de-duplication.
     */
    public ArrayList<AttractionEntity> selectDataByType(ArrayList<String> type, Activity act, String userId) {
        ArrayList<AttractionEntity> list = new ArrayList<>();
        this.open();
        Cursor c = null;

        // With an empty type list none of the queries run and an empty list is returned, though
        // the database is still opened and then closed at the end.
        if (type.size() > 0) {
            for (int i = 0; i < type.size(); i++) { }
            // When both the attraction label and the wishlist label are present, only the
            // attraction rows are loaded, because the wishlist lookup sits in the else branch.
            // Example: [attraction, wishlist1] yields all attraction rows and no wishlist lookup,
            // while [wishlist1] alone yields the wishlist rows.
            if (type.contains(act.getResources().getString(R.string.attraction)) && type.contains(act.getResources().getString(R.string.wishlist1))) {
                // Unlike selectDataByType(String), this query has no ORDER BY, so rows come back
                // in SQLite's own order rather than by sortorder.
                c = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_ATT_TYPE + "='" + act.getResources().getString(R.string.attraction) + "'", null);

                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        AttractionEntity entity = new AttractionEntity();
                        entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                        entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                        entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                        entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                        entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                        entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                        entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                        entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                        entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                        entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                        entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                        entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                        entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                        entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                        entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                        entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                        entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                        entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                        entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                        entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                        entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                        entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                        list.add(entity);
                    } while (c.moveToNext());
                }
                c.close();

            } else {
                // Runs the same attraction query as above, used when the wishlist label is not
                // also present.
                if (type.contains(act.getResources().getString(R.string.attraction))) {
                    c = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_ATT_TYPE + "='" + act.getResources().getString(R.string.attraction) + "'", null);

                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            AttractionEntity entity = new AttractionEntity();
                            entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                            entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                            entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                            entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                            entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                            entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                            entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                            entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                            entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                            entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                            entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                            entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                            entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                            entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                            entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                            entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                            entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                            entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                            entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                            entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                            entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                            entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                            list.add(entity);
                        } while (c.moveToNext());
                    }
                    c.close();
                }

                if (type.contains(act.getResources().getString(R.string.wishlist1))) {
                    // Reads the wishlist table directly by user_id. Its wish_id column holds
                    // att_id values, which are resolved one by one below.
                    Cursor wishList = database.rawQuery("SELECT * FROM wishlist WHERE user_id =?", new String[]{userId});
                    if (wishList.getCount() > 0) {
                        wishList.moveToFirst();
                        do {
                            AttractionEntity entity = new AttractionEntity();
                            // selectToMap excludes rows whose type equals the tour label and
                            // returns null for ids with no matching row, so those wishlist entries
                            // are dropped. If the restaurant label is also selected, a wishlisted
                            // restaurant is added here and again by the restaurant branch. Each
                            // call opens and closes the shared database, which is why the later
                            // branches check isOpen.
                            entity = selectToMap(wishList.getString(wishList.getColumnIndex("wish_id")), act.getResources().getString(R.string.tour));
                            if (entity != null) {
                                list.add(entity);
                            }
                        } while (wishList.moveToNext());
                    }
                    wishList.close();
                }
            }
            // This test runs whichever earlier branch was taken, so the walking-tour label
            // combines with any other label.
            if (type.contains(act.getResources().getString(R.string.walking_tour1))) {
                // Reopens the handle if a wishlist lookup through selectToMap left it closed;
                // otherwise the rawQuery below would run on a closed database.
                if (!database.isOpen())
                    this.open();
                // Walking-tour rows come from a different table, tours_attractions, matched by
                // substring on tourtype. SQLite's LIKE ignores ASCII case by default, so a
                // tourtype of "Walking" also matches.
                c = database.rawQuery("SELECT * FROM tours_attractions WHERE tourtype like ('%walking%')", null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        AttractionEntity entity = new AttractionEntity();
                        // This table uses its own column names such as id, lattitude, title and
                        // image, while the recid, buynow, audio, localurl, flag and date columns
                        // reuse this class's keys. Every column named here must exist in
                        // tours_attractions, or getColumnIndex returns -1.
                        entity.setAttractionId(c.getString(c.getColumnIndex("id")));
                        entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                        entity.setLattitude(c.getString(c.getColumnIndex("lattitude")));
                        entity.setLongitude(c.getString(c.getColumnIndex("longitude")));
                        entity.setTitle(c.getString(c.getColumnIndex("title")));
                        entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                        entity.setRating(c.getString(c.getColumnIndex("rating")));
                        // The type is set to the fixed text "tour" instead of being read from the
                        // row. Description, long description, restaurant URL and square image are
                        // left unset on these entities.
                        entity.setType("tour");
                        entity.setReview(c.getString(c.getColumnIndex("review")));
                        entity.setPrice(c.getString(c.getColumnIndex("price")));
                        entity.setImage(c.getString(c.getColumnIndex("image")));
                        entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                        entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                        entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                        entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                        entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                        entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                        entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                        list.add(entity);
                    } while (c.moveToNext());
                }
                c.close();
            }
            if (type.contains(act.getResources().getString(R.string.restaurant1))) {
                // Same reopen guard as the walking-tour branch, needed for the same reason.
                if (!database.isOpen())
                    this.open();
                // Restaurant rows are this table's own rows whose type column equals the
                // restaurant label text itself. The query has no ORDER BY, so they are unordered.
                Cursor c1 = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_ATT_TYPE + "='" + act.getResources().getString(R.string.restaurant1) + "'", null);
                if (c1.getCount() > 0) {
                    c1.moveToFirst();
                    do {
                        AttractionEntity entity = new AttractionEntity();
                        entity.setAttractionId(c1.getString(c1.getColumnIndex(KEY_ATT_ID)));
                        entity.setRecId(c1.getString(c1.getColumnIndex(KEY_RECID)));
                        entity.setLattitude(c1.getString(c1.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                        entity.setLongitude(c1.getString(c1.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                        entity.setTitle(c1.getString(c1.getColumnIndex(KEY_ATT_TITLE)));
                        entity.setDescription(c1.getString(c1.getColumnIndex(KEY_ATT_DESCRIPTION)));
                        entity.setLongDescription(c1.getString(c1.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                        entity.setType(c1.getString(c1.getColumnIndex(KEY_ATT_TYPE)));
                        entity.setRestaurantUrl(c1.getString(c1.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                        entity.setBuyNow(c1.getString(c1.getColumnIndex(KEY_ATT_BUYNOW)));
                        entity.setRating(c1.getString(c1.getColumnIndex(KEY_ATT_RATING)));
                        entity.setReview(c1.getString(c1.getColumnIndex(KEY_ATT_REVIEW)));
                        entity.setPrice(c1.getString(c1.getColumnIndex(KEY_ATT_PRICE)));
                        entity.setImage(c1.getString(c1.getColumnIndex(KEY_ATT_IMAGE)));
                        entity.setSquareImage(c1.getString(c1.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                        entity.setAudioFile(c1.getString(c1.getColumnIndex(KEY_ATT_AUDIOFILE)));
                        entity.setAudioSize(c1.getString(c1.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                        entity.setAudioUrl(c1.getString(c1.getColumnIndex(KEY_ATT_AUDIOURL)));
                        entity.setAudioText(c1.getString(c1.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                        entity.setLocalUrl(c1.getString(c1.getColumnIndex(KEY_ATT_LOCALURL)));
                        entity.setFlagReview(c1.getString(c1.getColumnIndex(KEY_FLAGREVIEW)));
                        entity.setLastUpdateDate(c1.getString(c1.getColumnIndex(KEY_LASTUPDATEDDATE)));
                        list.add(entity);
                    } while (c1.moveToNext());
                }
                c1.close();
            }
        } else {
            list.clear();
        }
        // selectToMap closes the database, so it may already be closed here
        if (database.isOpen())
            this.close();
        return list;
    }

    /**
     * Returns the rows whose type equals the given value exactly, with the value bound as a
     * parameter and the rows ordered by sortorder. It returns an empty list when nothing matches.
     */
    public ArrayList<AttractionEntity> selectDataByType(String type) {
        ArrayList<AttractionEntity> list = new ArrayList<>();
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_ATT_TYPE + "=?" +" ORDER BY " + KEY_SORTORDER, new String[]{type});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                AttractionEntity entity = new AttractionEntity();
                entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                 entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                list.add(entity);
            } while (c.moveToNext());
        } else {
            list.clear();
        }
        c.close();
        this.close();
        return list;
    }

    /**
     * Counts the table's rows by loading them into a cursor. When the table does not exist, it
     * returns 0 without querying, so a fresh database reports 0 instead of throwing.
     */
    public int getCount() {
        this.open();
        int i = 0;
        // isTableExist depends on the handle opened on the line above.
        if(isTableExist()){
            Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB, null);
            i = c.getCount();
            c.close();
        }
        this.close();
        return i;
    }
    
    /**
     * Finds an entity by exact title match. If several rows share a title, the first row SQLite
     * returns is used, since the query has no ORDER BY. It returns null when no title matches.
     */
    public AttractionEntity SelectFromTitle(String attTitle){
        AttractionEntity entity = null;
        this.open();
        Cursor c=database.rawQuery("SELECT * FROM "+TBL_DB+" where "+KEY_ATT_TITLE+"=?",new String[]{attTitle});
        if (c.getCount() > 0) {
            c.moveToFirst();
            entity = new AttractionEntity();
            entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
            entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
            entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
            entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
            entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
            entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
            entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
            entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
            entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
            entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
            entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
            entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
            entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
            entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
            entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
            entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
            entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
            entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
            entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
            entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
            entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
            entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
            c.close();
        }else {
            c.close();
        }
        this.close();
        return entity;
    }

    /**
     * Looks up one row by att_id while excluding rows whose type equals tour. NOT IN with a single
     * bound value acts as type <> tour, and a row whose type is NULL is excluded too, because NULL
     * NOT IN (...) is never true. Example: id "7" with type "tour" returns null, while the same id
     * with type "restaurant" returns the entity. It also returns null when the table does not
     * exist.
     */
    public AttractionEntity selectToMap(String id, String tour) {
        AttractionEntity entity = null;
        this.open();
        // The existence check lets this run on a database where the attractions table has not been
        // created yet.
        if(isTableExist()) {
            // ORDER BY sortorder only matters if several rows share the id; it then decides which
            // row is taken.
            Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=?"
                    + " AND " + KEY_ATT_TYPE + " NOT IN (?)"+" ORDER BY "+KEY_SORTORDER, new String[]{id, tour});
            if (c.getCount() > 0) {
                c.moveToFirst();
                entity = new AttractionEntity();
                entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
            }
            c.close();
        }
        this.close();
        return entity;
    }

    /**
     * Runs the same filtered lookup as selectToMap(String, String) but skips the table-existence
     * check, so a missing table makes rawQuery throw instead of returning null.
     */
    public AttractionEntity selectToMap(String id, String tour, String leg) {
        AttractionEntity entity = null;
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_ATT_ID + "=?"
                + " AND " + KEY_ATT_TYPE + " NOT IN (?)"+" ORDER BY "+KEY_SORTORDER, new String[]{id, tour});
        if (c.getCount() > 0) {
            c.moveToFirst();
            entity = new AttractionEntity();
            entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
            entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
            entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
            entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
            entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
            entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
            entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
            entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
            entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
            entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
            entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
            entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
            entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
            entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
            entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
            entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
            entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
            entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
            entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
            entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
            entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
            entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
        }
        c.close();
        this.close();
        return entity;
    }

    /**
     * Returns the first row by ascending sortorder among those sharing this recid, or null when no
     * row has it. Because recid can repeat, this is not equivalent to selectDataById.
     */
    public AttractionEntity selectFromRecId(String RecId) {
        AttractionEntity entity = null;
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_RECID + "=? ORDER BY "+KEY_SORTORDER, new String[]{RecId});
        if (c.getCount() > 0) {
            c.moveToFirst();
            entity = new AttractionEntity();
            entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
            entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
            entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
            entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
            entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
            entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
            entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
            entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
            entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
            entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
            entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
            entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
            entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
            entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
            entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
            entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
            entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
            entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
            entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
            entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
            entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
            entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
        }
        c.close();
        this.close();
        return entity;
    }
    
    /**
     * Stores a local URL on every row that has this recid and returns how many rows changed. When
     * the recid is absent, no update runs and the method returns 0.
     */
    public long updateLocalAudio(String recId, String localurl){
        this.open();
        Cursor c = database.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_RECID
                + "=?", new String[]{recId});
        long returnValue = 0;
        if (c.getCount() > 0) {
            String strFilter = KEY_RECID + "=?";
            ContentValues cv = new ContentValues();
            cv.put(KEY_ATT_LOCALURL, localurl);
            // This is a plain update with no conflict flag; the count check above only skips a
            // call that would change nothing.
            returnValue = database.update(TBL_DB, cv, strFilter, new String[]{recId});
        }
        c.close();
        this.close();
        return returnValue;
    }
    
    /**
     * Returns the rows whose stored coordinates fall inside an inclusive box. Example: minlon
     * 24.70, maxlon 24.80, minlat 59.40 and maxlat 59.45 match a row at latitude 59.43, longitude
     * 24.75, and also a row lying exactly on longitude 24.80. When minlon is greater than maxlon
     * nothing matches, so a range that crosses the 180th meridian must be split by the caller.
     */
    public ArrayList<AttractionEntity> getByLatLong(double minlon, double maxlon,
                                                    double minlat, double maxlat) {
        ArrayList<AttractionEntity> list = new ArrayList<>();
        this.open();
        // The doubles are written into the SQL text by string concatenation, producing conditions
        // such as 24.7<=att_cord_longitude; nothing is bound.
        String query = "SELECT * FROM " + TBL_DB + " WHERE "
                + minlon + "<=" + KEY_ATT_CORD_LONGITUDE + " AND " + maxlon + ">=" + KEY_ATT_CORD_LONGITUDE
                + " AND " + minlat + "<=" + KEY_ATT_CORD_LATTITUDE + " AND " + maxlat + ">=" + KEY_ATT_CORD_LATTITUDE;
        // The rows are in whatever order SQLite returns them, since the query has no ORDER BY.
        Cursor c = database.rawQuery(query, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                AttractionEntity entity = new AttractionEntity();
                entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                list.add(entity);
            } while (c.moveToNext());
        } else {
            list.clear();
        }
        c.close();
        this.close();
        return list;
    }
    
    /**
     * Returns the lastupdateddate value of one row, whichever row SQLite yields first, since LIMIT
     * 1 has no ORDER BY. It returns null when the table is missing, when it is empty, or when that
     * row's value is NULL.
     */
    public String getLastUpdatedDate() {
        this.open();
        String strLastUpdatedDate = null;
        if(isTableExist()){
            Cursor c = database.rawQuery("SELECT " + KEY_LASTUPDATEDDATE +" FROM " + TBL_DB + " limit 1 ", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                strLastUpdatedDate= c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE));
            }
            c.close();
        }
        this.close();
        return strLastUpdatedDate;
    }
    
    /**
     * Searches titles while skipping rows typed 'tour', ordering the results by sortorder. The
     * search string is wrapped in % on both sides and bound, so it matches anywhere in the title,
     * and any % or _ inside it acts as a wildcard. Any exception is caught and printed, and the
     * list is returned with whatever rows were added before the failure.
     */
    public List<AttractionEntity> getSearchResultExceptTour(String searchString) {
        ArrayList<AttractionEntity> list = new ArrayList<>();
        try {
            this.open();
            // The != test is false for rows whose type is NULL, so those rows are left out along
            // with tours. The 'tour' literal here is fixed text, unlike the resource label that
            // selectToMap receives.
            String query = "SELECT * FROM " + TBL_DB + " WHERE " + KEY_ATT_TITLE +
                    " LIKE ? AND " + KEY_ATT_TYPE + "!='tour' ORDER BY "+KEY_SORTORDER;
            // An empty search string becomes %%, which matches every row with a non-NULL title.
            // SQLite's LIKE ignores ASCII case by default.
            Cursor c = database.rawQuery(query, new String[]{"%" + searchString + "%"});
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    AttractionEntity entity = new AttractionEntity();
                    entity.setAttractionId(c.getString(c.getColumnIndex(KEY_ATT_ID)));
                    entity.setRecId(c.getString(c.getColumnIndex(KEY_RECID)));
                    entity.setLattitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LATTITUDE)));
                    entity.setLongitude(c.getString(c.getColumnIndex(KEY_ATT_CORD_LONGITUDE)));
                    entity.setTitle(c.getString(c.getColumnIndex(KEY_ATT_TITLE)));
                    entity.setDescription(c.getString(c.getColumnIndex(KEY_ATT_DESCRIPTION)));
                    entity.setLongDescription(c.getString(c.getColumnIndex(KEY_ATT_LONG_DESCRIPTION)));
                    entity.setType(c.getString(c.getColumnIndex(KEY_ATT_TYPE)));
                    entity.setRestaurantUrl(c.getString(c.getColumnIndex(KEY_ATT_RESTAURANT_URL)));
                    entity.setBuyNow(c.getString(c.getColumnIndex(KEY_ATT_BUYNOW)));
                    entity.setRating(c.getString(c.getColumnIndex(KEY_ATT_RATING)));
                    entity.setReview(c.getString(c.getColumnIndex(KEY_ATT_REVIEW)));
                    entity.setPrice(c.getString(c.getColumnIndex(KEY_ATT_PRICE)));
                    entity.setImage(c.getString(c.getColumnIndex(KEY_ATT_IMAGE)));
                    entity.setSquareImage(c.getString(c.getColumnIndex(KEY_ATT_SQUARE_IMAGE)));
                    entity.setAudioFile(c.getString(c.getColumnIndex(KEY_ATT_AUDIOFILE)));
                    entity.setAudioSize(c.getString(c.getColumnIndex(KEY_ATT_AUDIOSIZE)));
                    entity.setAudioUrl(c.getString(c.getColumnIndex(KEY_ATT_AUDIOURL)));
                    entity.setAudioText(c.getString(c.getColumnIndex(KEY_ATT_AUDIOTEXT)));
                    entity.setLocalUrl(c.getString(c.getColumnIndex(KEY_ATT_LOCALURL)));
                    entity.setFlagReview(c.getString(c.getColumnIndex(KEY_FLAGREVIEW)));
                    entity.setLastUpdateDate(c.getString(c.getColumnIndex(KEY_LASTUPDATEDDATE)));
                    list.add(entity);
                } while (c.moveToNext());
            }
            c.close();
        } catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Checks sqlite_master for a table named attractions. It queries the shared handle directly
     * and never opens it, so it only works between open() and close(); every method here that uses
     * it calls it right after open().
     */
    public boolean isTableExist() {
        // DISTINCT leaves at most one row per matching name, so any count above zero means the
        // table exists.
        Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TBL_DB + "'", null);
        if(c!=null) {
            if(c.getCount()>0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**
     * Removes every row but keeps the table itself, so isTableExist still returns true afterwards
     * and getCount returns 0.
     */
    public long deleteTableAlAttraction() {
        this.open();
        long returnValue = database.delete(TBL_DB, null, null);
        this.close();
        return returnValue;
    }
}
