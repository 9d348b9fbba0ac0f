/*
 * Keeps upgrade product records in the SQLite table "upgrade" and returns them as UpgradeEntity
 * lists. Each public method except isTableExist() opens a writable handle from DatabaseHelper and
 * closes it before returning. insert() skips records whose upgrade product id already exists. The
 * two readers return all rows or the rows for one product id, and deleteUpgrade() empties the
 * table.
 */
package com.taltelin.hohoapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltelin.hohoapp.model.UpgradeEntity;

import java.util.ArrayList;

public class UpgradeDB {

    /**
     * Assigned by open() and used by isTableExist() without opening it, so that check only works
     * inside an open/close pair.
     */
    SQLiteDatabase database;
    DatabaseHelper helper;

    private static String TBL_DB = "upgrade";
    private static String PURCHASEPRODUCTID = "purchaseproductid";
    private static String UPGRADEPRODUCTID = "upgradeproductid";
    private static String PURCHASEPRODUCTURL = "purchaseproducturl";
    private static String PRODUCTID = "productid";
    private static String TICKETREF = "ticketref";

    public UpgradeDB(Context context, String dbName) {


        helper = new DatabaseHelper(context, dbName);

    }

    public void open() throws SQLException {

        database = helper.getWritableDatabase();

    }

    public void close() {

        database.close();

    }

    /**
     * Returns 0 when a row with this upgrade product id already exists; otherwise it returns the
     * new row id, or -1 if the insert fails.
     */
    public long insert(String productid, String upgradeproductid, String purchaseproducturl, String ticketproductid, String ticketref) {
        open();

        long rowId = 0;
        // Duplicates are detected by upgradeproductid alone, so two rows may share a purchase or
        // product id.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DB + " where " + UPGRADEPRODUCTID + "=?", new String[]{String.valueOf(upgradeproductid)});
        if (cursor.getCount() > 0) {
            cursor.close();
        } else {
            cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put(PURCHASEPRODUCTID, productid);
            contentValues.put(UPGRADEPRODUCTID, upgradeproductid);
            contentValues.put(PURCHASEPRODUCTURL, purchaseproducturl);
            contentValues.put(PRODUCTID, ticketproductid);
            contentValues.put(TICKETREF, ticketref);
            //data insert in to database
            rowId = database.insertWithOnConflict(TBL_DB, null, contentValues, SQLiteDatabase.CONFLICT_NONE);

        }

        close();

        return rowId;

    }

    /**
     * Maps purchase id, upgrade id, URL and product id for every row. Returns an empty list when
     * the table has no rows.
     */
    public ArrayList<UpgradeEntity> selectData() {
        ArrayList<UpgradeEntity> upgradeEntities = new ArrayList<>();
        open();
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + TBL_DB, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                UpgradeEntity upgradeEntity = new UpgradeEntity();
                upgradeEntity.setPurchaseProductId(cursor.getString(cursor.getColumnIndex(PURCHASEPRODUCTID)));
                upgradeEntity.setUpgradeProductId(cursor.getString(cursor.getColumnIndex(UPGRADEPRODUCTID)));
                upgradeEntity.setPurchaseProductUrl(cursor.getString(cursor.getColumnIndex(PURCHASEPRODUCTURL)));
                upgradeEntity.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCTID)));
                upgradeEntities.add(upgradeEntity);
            } while (cursor.moveToNext());
        } else {
            upgradeEntities.clear();
        }
        cursor.close();
        close();
        return upgradeEntities;
    }

    /**
     * Returns every row whose productid column equals the argument, including its ticket
     * reference, or an empty list.
     */
    public ArrayList<UpgradeEntity> selectByProuctId(String productid) {
        ArrayList<UpgradeEntity> upgradeEntities = new ArrayList<>();
        open();
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + TBL_DB + " where " + PRODUCTID + "=?", new String[]{String.valueOf(productid)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                UpgradeEntity upgradeEntity = new UpgradeEntity();
                upgradeEntity.setPurchaseProductId(cursor.getString(cursor.getColumnIndex(PURCHASEPRODUCTID)));
                upgradeEntity.setUpgradeProductId(cursor.getString(cursor.getColumnIndex(UPGRADEPRODUCTID)));
                upgradeEntity.setPurchaseProductUrl(cursor.getString(cursor.getColumnIndex(PURCHASEPRODUCTURL)));
                upgradeEntity.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCTID)));
                upgradeEntity.setTicketRef(cursor.getString(cursor.getColumnIndex(TICKETREF)));
                upgradeEntities.add(upgradeEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return upgradeEntities;
    }

    /**
     * Removes all rows but keeps the table.
     */
    public void deleteUpgrade() {
        open();
        // Runs after open() because isTableExist() uses the database field without opening it.
        if (isTableExist()) {
            database.delete(TBL_DB, null, null);
        }
        close();
    }

    //expects the database to be open already
    public boolean isTableExist() {
        // Checks sqlite_master for the table name and leaves the handle open for the caller.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TBL_DB + "'", null);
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
