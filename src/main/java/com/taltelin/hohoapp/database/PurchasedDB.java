/*
 * Stores and reads purchase records in one SQLite table reached through DatabaseHelper, with every
 * column kept as text. Each method except isTableExist gets a database from the helper, checks
 * through isTableExist that the table is present, and runs one insert, delete or query. The read
 * methods copy each cursor row field by field into a PurchasedEntity. selectDataByUser and
 * getPurchaseId also drop rows whose valid-till value is null or for which
 * UDF.dateDifference(today, date) is negative.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;
import java.util.Date;

public class PurchasedDB {

    /**
     * Sole source of connections for every method; each call opens a database from it rather than
     * keeping one open between calls.
     */
    DatabaseHelper helper;
    /**
     * Table name, used both in the queries and in the sqlite_master lookup in isTableExist.
     */
    private static String TBL_DB = "purchased";

    /**
     * Column names shared by insert, the SELECT text and every getColumnIndex lookup, so a rename
     * has to match the table schema in all of them at once.
     */
    private static String KEY_USER_ID = "user_id";
    private static String KEY_CARTID = "cartId";
    private static String KEY_TICKETREF = "ticketref";
    private static String KEY_TOURDATE = "tourdate";
    private static String KEY_VALID_TILL_DATE = "validtilldate";
    private static String KEY_CARTMASTERID = "cartmasterid";
    private static String KEY_PRODUCTID = "productid";
    private static String KEY_CODE = "code";
    private static String KEY_NAME = "name";
    private static String KEY_PAXCOUNT = "paxcount";
    private static String KEY_CUSTOMERNAME = "customername";
    private static String KEY_TRANSACTIONID = "transactionid";
    private static String KEY_BOOKINGDATE = "bookingdate";
    private static String KEY_AMOUNT = "amount";
    private static String KEY_CURRENCYCODE = "currencycode";
    private static String KEY_BOOKINGREFNO = "bookingrefno";
    private static String KEY_INPACKAGE = "inpackage";

    /**
     * Only builds the helper; no database is opened until a method runs.
     */
    public PurchasedDB(Context context, String databaseName) {
        helper = new DatabaseHelper(context, databaseName);
    }

    /**
     * Every value, counts and amounts included, is stored as a string. The result is the row id
     * from insertWithOnConflict, which Android returns as -1 on failure, or 0 when the table is
     * not found and nothing is written.
     */
    public long insert(String user_id, String cartId, String ticketref, String tourdate, String validTillDate, String cartmasterid, String productid,
                       String code, String name, String paxcount, String customername, String transactionid, String bookingdate, String amount,
                       String currencycode, String bookingrefno, String inpackage) {

        long result = 0l;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_USER_ID, user_id);
            contentValues.put(KEY_CARTID, cartId);
            contentValues.put(KEY_TICKETREF, ticketref);
            contentValues.put(KEY_TOURDATE, tourdate);
            contentValues.put(KEY_VALID_TILL_DATE, validTillDate);
            contentValues.put(KEY_CARTMASTERID, cartmasterid);
            contentValues.put(KEY_PRODUCTID, productid);
            contentValues.put(KEY_CODE, code);
            contentValues.put(KEY_NAME, name);
            contentValues.put(KEY_PAXCOUNT, paxcount);
            contentValues.put(KEY_CUSTOMERNAME, customername);
            contentValues.put(KEY_TRANSACTIONID, transactionid);
            contentValues.put(KEY_BOOKINGDATE, bookingdate);
            contentValues.put(KEY_AMOUNT, amount);
            contentValues.put(KEY_CURRENCYCODE, currencycode);
            contentValues.put(KEY_BOOKINGREFNO, bookingrefno);
            contentValues.put(KEY_INPACKAGE, inpackage);

            // CONFLICT_NONE applies no replace or ignore rule, so a constraint violation makes
            // this insert fail instead of overwriting a row.
            result = db.insertWithOnConflict(TBL_DB, null, contentValues,
                    SQLiteDatabase.CONFLICT_NONE);
            db.close();
        }
        return result;
    }

    //Select All Data from DB
    public ArrayList<PurchasedEntity> selectData() {
        // Returns every row of the table in cursor order, and an empty list when the table is
        // missing or has no rows.
        ArrayList<PurchasedEntity> data = new ArrayList<PurchasedEntity>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            Cursor c = db.rawQuery("SELECT * FROM " + TBL_DB, null);
            // The count is checked first because the do-while below reads the current row before
            // testing moveToNext, which would fail on an empty cursor.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PurchasedEntity entity = new PurchasedEntity();
                    entity.setUser_id(c.getString((c.getColumnIndex(KEY_USER_ID))));
                    entity.setCartId(c.getString((c.getColumnIndex(KEY_CARTID))));
                    entity.setTicketref(c.getString((c.getColumnIndex(KEY_TICKETREF))));
                    entity.setTourdate(c.getString((c.getColumnIndex(KEY_TOURDATE))));
                    entity.setValidTillDate(c.getString((c.getColumnIndex(KEY_VALID_TILL_DATE))));
                    entity.setCartmasterid(c.getString((c.getColumnIndex(KEY_CARTMASTERID))));
                    entity.setProductid(c.getString(c.getColumnIndex(KEY_PRODUCTID)));
                    entity.setCode(c.getString(c.getColumnIndex(KEY_CODE)));
                    entity.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    entity.setPaxcount(c.getString(c.getColumnIndex(KEY_PAXCOUNT)));
                    entity.setCustomername(c.getString(c.getColumnIndex(KEY_CUSTOMERNAME)));
                    entity.setTransactionid(c.getString((c.getColumnIndex(KEY_TRANSACTIONID))));
                    entity.setBookingdate(c.getString((c.getColumnIndex(KEY_BOOKINGDATE))));
                    entity.setAmount(c.getString((c.getColumnIndex(KEY_AMOUNT))));
                    entity.setCurrencycode(c.getString((c.getColumnIndex(KEY_CURRENCYCODE))));
                    entity.setBookingrefno(c.getString((c.getColumnIndex(KEY_BOOKINGREFNO))));
                    entity.setInPackage(c.getString((c.getColumnIndex(KEY_INPACKAGE))));
                    data.add(entity);
                } while (c.moveToNext());
            } else {
                data.clear();
            }
            c.close();
        }
        db.close();
        return data;
    }

    //ALl Purchase product
    public ArrayList<PurchasedEntity> selectDataByUser(String userID,String inPackage) {
        // Returns the rows for one user and one inpackage value, keeping only those whose
        // valid-till date passes the date check below.
        ArrayList<PurchasedEntity> data = new ArrayList<PurchasedEntity>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            // Both values are bound through placeholders and compared exactly. String.valueOf on a
            // null argument yields the text "null", so a null user matches only rows holding that
            // text.
            Cursor c = db.rawQuery("SELECT * FROM " + TBL_DB + " WHERE " + KEY_USER_ID + "=? AND " + KEY_INPACKAGE + "=?",
                    new String[]{String.valueOf(userID), String.valueOf(inPackage)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PurchasedEntity entity = new PurchasedEntity();
                    entity.setUser_id(c.getString((c.getColumnIndex(KEY_USER_ID))));
                    entity.setCartId(c.getString((c.getColumnIndex(KEY_CARTID))));
                    entity.setTicketref(c.getString((c.getColumnIndex(KEY_TICKETREF))));
                    entity.setTourdate(c.getString((c.getColumnIndex(KEY_TOURDATE))));
                    entity.setValidTillDate(c.getString((c.getColumnIndex(KEY_VALID_TILL_DATE))));
                    entity.setCartmasterid(c.getString((c.getColumnIndex(KEY_CARTMASTERID))));
                    entity.setProductid(c.getString(c.getColumnIndex(KEY_PRODUCTID)));
                    entity.setCode(c.getString(c.getColumnIndex(KEY_CODE)));
                    entity.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    entity.setPaxcount(c.getString(c.getColumnIndex(KEY_PAXCOUNT)));
                    entity.setCustomername(c.getString(c.getColumnIndex(KEY_CUSTOMERNAME)));
                    entity.setTransactionid(c.getString((c.getColumnIndex(KEY_TRANSACTIONID))));
                    entity.setBookingdate(c.getString((c.getColumnIndex(KEY_BOOKINGDATE))));
                    entity.setAmount(c.getString((c.getColumnIndex(KEY_AMOUNT))));
                    entity.setCurrencycode(c.getString((c.getColumnIndex(KEY_CURRENCYCODE))));
                    entity.setBookingrefno(c.getString((c.getColumnIndex(KEY_BOOKINGREFNO))));
                    entity.setInPackage(c.getString((c.getColumnIndex(KEY_INPACKAGE))));
                    // Despite the variable name, this is the row's valid-till text. Rows where it
                    // is null are never added.
                    String tomorrow = entity.getValidTillDate();
                    if(tomorrow != null){
                        // Only the part before the first space is passed to UDF.convertToDate, so
                        // anything after that space, such as a time, is ignored.
                        String[] validTillDate = tomorrow.split(" ");
                        Date date = UDF.convertToDate(validTillDate[0]);
                        Date today = new Date();
                        long daysBetween = UDF.dateDifference(today,date);
                        // A result of 0 keeps the row; only a negative difference drops it.
                        if(daysBetween>=0){
                            data.add(entity);
                        }
                    }
                } while (c.moveToNext());
            } else {
                data.clear();
            }
            c.close();
        }
        db.close();
        return data;
    }

    /**
     * Collects product ids from rows whose inpackage is exactly 'no' and whose valid-till date
     * passes the same check as in selectDataByUser. No DISTINCT is used, so an id held by several
     * such rows appears once per row.
     */
    public ArrayList<String> getPurchaseId() {
        ArrayList<String> data = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            // Only the two columns needed for the filter and the result are read. The comparison
            // with 'no' is case-sensitive under SQLite's default collation.
            Cursor c = db.rawQuery("SELECT "+KEY_PRODUCTID+","+KEY_VALID_TILL_DATE+" FROM " + TBL_DB + " WHERE "+KEY_INPACKAGE+" = 'no'", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    String tomorrow = c.getString(c.getColumnIndex(KEY_VALID_TILL_DATE));
                    if(tomorrow != null){
                        String[] validTillDate = tomorrow.split(" ");
                        Date date = UDF.convertToDate(validTillDate[0]);
                        Date today = new Date();
                        long daysBetween = UDF.dateDifference(today,date);
                        if(daysBetween>=0){
                            data.add(c.getString(c.getColumnIndex(KEY_PRODUCTID)));
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return data;
    }

    //Select data to Map
    @Nullable
    public PurchasedEntity selectToMap(String Id) {
        // Stays null when the table is missing or no row has the given product id, which is why
        // the method is marked Nullable.
        PurchasedEntity entity = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            // Only the first matching row is mapped. With no ORDER BY, SQLite does not fix which
            // row comes first when several share the product id.
            Cursor c = db.rawQuery("SELECT * FROM " + TBL_DB + " where " + KEY_PRODUCTID + "=?",
                    new String[]{String.valueOf(Id)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                entity = new PurchasedEntity();
                entity.setUser_id(c.getString((c.getColumnIndex(KEY_USER_ID))));
                entity.setCartId(c.getString((c.getColumnIndex(KEY_CARTID))));
                entity.setTicketref(c.getString((c.getColumnIndex(KEY_TICKETREF))));
                entity.setTourdate(c.getString((c.getColumnIndex(KEY_TOURDATE))));
                entity.setValidTillDate(c.getString((c.getColumnIndex(KEY_VALID_TILL_DATE))));
                entity.setCartmasterid(c.getString((c.getColumnIndex(KEY_CARTMASTERID))));
                entity.setProductid(c.getString(c.getColumnIndex(KEY_PRODUCTID)));
                entity.setCode(c.getString(c.getColumnIndex(KEY_CODE)));
                entity.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                entity.setPaxcount(c.getString(c.getColumnIndex(KEY_PAXCOUNT)));
                entity.setCustomername(c.getString(c.getColumnIndex(KEY_CUSTOMERNAME)));
                entity.setTransactionid(c.getString((c.getColumnIndex(KEY_TRANSACTIONID))));
                entity.setBookingdate(c.getString((c.getColumnIndex(KEY_BOOKINGDATE))));
                entity.setAmount(c.getString((c.getColumnIndex(KEY_AMOUNT))));
                entity.setCurrencycode(c.getString((c.getColumnIndex(KEY_CURRENCYCODE))));
                entity.setBookingrefno(c.getString((c.getColumnIndex(KEY_BOOKINGREFNO))));
                entity.setInPackage(c.getString((c.getColumnIndex(KEY_INPACKAGE))));
            }
            c.close();
        }
        db.close();
        return entity;
    }

    /**
     * True when at least one row matches both product and user, whatever its inpackage or
     * valid-till value.
     */
    public boolean isPurchased(String productID,String userId) {
        boolean flag = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            String selectQuery = "Select * from " + TBL_DB + " Where " + KEY_PRODUCTID + "=?" + " AND " + KEY_USER_ID + "=?";
            // All columns are fetched only so the rows can be counted.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productID), String.valueOf(userId)});
            if (cursor.getCount() > 0) {
                flag = true;
            }
            cursor.close();
        }
        db.close();
        return flag;
    }

    /**
     * Passing a null where clause removes every row for every user, but the table itself remains.
     */
    public void deletePurchased() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) db.delete(TBL_DB, null, null);
        db.close();
    }

    /**
     * True when the table holds any row at all, for any user.
     */
    public boolean purchasedFlag() {
        boolean flag = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isTableExist()) {
            String selectQuery = "Select * from " + TBL_DB;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                flag = true;
            }
            cursor.close();
        }
        db.close();
        return flag;
    }

    /**
     * Checks whether the table exists by looking up its name in sqlite_master; every other method
     * calls this first and does nothing when it returns false.
     */
    public boolean isTableExist() {
        boolean tableExist = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TBL_DB + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                tableExist = true;
            }
            cursor.close();
        }
        return tableExist;
    }
}
