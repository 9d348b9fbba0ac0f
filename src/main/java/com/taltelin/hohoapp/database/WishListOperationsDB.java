/*
 * Stores wish-list entries in the wishlist table, each identified by the triple of wish id, user
 * id and wish type, and reads them back as WishListEntityIn objects. Each method opens the
 * writable database from the helper into the shared database field and closes it before returning.
 * insert and selectDataFromData test for the same triple, so insert adds a given triple only once.
 * getType reads a type from the tours_attractions and attractions tables of the same database, and
 * deleteWishlist empties the wishlist table.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltelin.hohoapp.model.WishListEntityIn;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class WishListOperationsDB {

    private static String KEY_WISH_ID = "wish_id";
    private static String KEY_USER_ID = "user_id";
    private static String KEY_WISH_TYPE = "wish_type";
    /**
     * Set by open() and shared by all methods; close() uses it, so it must have been opened first.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private static String TBL_DB = "wishlist";

    public WishListOperationsDB(Context context, String databaseName) {
        helper = new DatabaseHelper(context,databaseName);
    }
    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close(){
        database.close();
    }

    /**
     * Adds the row only when the exact triple of wish id, user id and type is absent. A duplicate
     * returns 0; otherwise it returns the row id from insert, or -1 if the insert failed.
     */
    public long insert(String wish_id, String user_id, String type) {
        long value = 0;
        open();
        Cursor cur = database
                .rawQuery("SELECT * FROM " + TBL_DB + " where wish_id=? AND " + "user_id=? AND "
                        + "wish_type=?", new String[]{String.valueOf(wish_id), String.valueOf(user_id), String.valueOf(type)});
        int a = cur.getCount();
        // Only the row count is needed, so the cursor is closed before any insert.
        cur.close();
        if (a == 0) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_WISH_ID, wish_id);
            cv.put(KEY_USER_ID, user_id);
            cv.put(KEY_WISH_TYPE, type);
            value = database.insert(TBL_DB, null, cv);
        }
        this.close();
        return value;
    }

    /**
     * Returns every wishlist row across all users, or an empty list when the table is empty.
     */
    public ArrayList<WishListEntityIn> selectData() {
        ArrayList<WishListEntityIn> arrayList = new ArrayList<>();
        open();
        String selectQuery = "SELECT * FROM " + TBL_DB;
        Cursor cur = database.rawQuery(selectQuery, null);
        int count = cur.getCount();
        if (count > 0) {
            cur.moveToFirst();
            do {
                WishListEntityIn mWishList = new WishListEntityIn();
                mWishList.setWishId(cur.getString(cur.getColumnIndex(KEY_WISH_ID)));
                mWishList.setUserId(cur.getString(cur.getColumnIndex(KEY_USER_ID)));
                mWishList.setWishType(cur.getString(cur.getColumnIndex(KEY_WISH_TYPE)));
                arrayList.add(mWishList);
            } while (cur.moveToNext());
        } else {
            arrayList.clear();
        }
        cur.close();
        this.close();
        return arrayList;
    }

    /**
     * True when at least one row matches all three values; only the row count is read.
     */
    public boolean selectDataFromData(String wish_id, String user_id, String wish_type) {
        open();
        boolean flag=false;
        String selectQuery = "SELECT * FROM " + TBL_DB + " where wish_id=? AND " + "user_id=? AND "
                + "wish_type=?";
        Cursor cur = database.rawQuery(selectQuery, new String[]{String.valueOf(wish_id), String.valueOf(user_id), String.valueOf(wish_type)});
        int count=cur.getCount();
        if(count>0){
            flag=true;
        }
        cur.close();
        this.close();
        return flag;
    }

    /**
     * Counts all rows in the table, across every user.
     */
    public int getCount() {
        int rows = 0;
        this.open();
        String selectQuery = "SELECT * FROM " + TBL_DB;
        Cursor cur = database.rawQuery(selectQuery, null);
        rows = cur.getCount();
        cur.close();
        this.close();
        return rows;
    }

    /**
     * Removes rows matching all three values, with isMy bound to the wish_type column. Returns the
     * number of rows deleted, or 0 when nothing matched.
     */
    public long deleteData(String wish_id, String user_id, String isMy) {
        long value = 0;
        open();
        String whereClause = KEY_WISH_ID + "=? AND " + KEY_USER_ID + "=?" + " AND " + KEY_WISH_TYPE + "=?";
        value = database.delete(TBL_DB, whereClause, new String[]{String.valueOf(wish_id), String.valueOf(user_id), String.valueOf(isMy)});
        this.close();
        return value;
    }

    /**
     * Returns one user's rows in the order the query yields them, or an empty list if the user has
     * none.
     */
    public ArrayList<WishListEntityIn> selectDataFromUid(String u_id) {
        ArrayList<WishListEntityIn> arrayList = new ArrayList<WishListEntityIn>();
        open();
        String selectQuery = "SELECT * FROM " + TBL_DB + " WHERE user_id=?";
        Cursor cur = database.rawQuery(selectQuery, new String[]{String.valueOf(u_id)});
        int count = cur.getCount();
        if (count > 0) {
            cur.moveToFirst();
            do {
                WishListEntityIn mWishList = new WishListEntityIn();
                mWishList.setWishId(cur.getString(cur.getColumnIndex(KEY_WISH_ID)));
                mWishList.setWishType(cur.getString(cur.getColumnIndex(KEY_WISH_TYPE)));
                mWishList.setUserId(cur.getString(cur.getColumnIndex(KEY_USER_ID)));
                arrayList.add(mWishList);
            } while (cur.moveToNext());
        }
        cur.close();
        this.close();
        return arrayList;
    }

    /**
     * Returns the type column from tours_attractions matched on id, otherwise from attractions
     * matched on att_id, and null when neither table has the id. Any connection still open is
     * closed first, so the lookup starts on a freshly opened database.
     */
    public String getType(String att_id) {
        String selectQuery;
        String type = null;
        if (database != null && database.isOpen())
            this.close();
        open();
        Cursor cur = database.rawQuery("select * from tours_attractions where id=?", new String[]{String.valueOf(att_id)});
        int c = cur.getCount();
        if (c > 0) {
            cur.moveToFirst();
            type = cur.getString(cur.getColumnIndex("type"));
            if (database.isOpen())
                this.close();
        } else {
            if (database.isOpen())
                this.close();
            // The database was just closed above, so it is reopened before the second query.
            open();
            // not a tour attraction, fall back to the attractions table
            selectQuery = "SELECT * FROM attractions WHERE att_id=?";
            Cursor attractionsCur = database.rawQuery(selectQuery, new String[]{String.valueOf(att_id)});
            int count = attractionsCur.getCount();
            if (count > 0) {
                attractionsCur.moveToFirst();
                type = attractionsCur.getString(attractionsCur.getColumnIndex("type"));
            }
            attractionsCur.close();
        }
        cur.close();
        if (database.isOpen())
            this.close();
        return type;
    }

    /**
     * delete with a null where clause removes every row for every user.
     */
    public void deleteWishlist() {
        open();
        this.database.delete(TBL_DB, null, null);
        if(this.database.isOpen()){
            this.close();
        }
    }
}
