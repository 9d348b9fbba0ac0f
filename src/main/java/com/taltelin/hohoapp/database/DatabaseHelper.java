/*
 * Opens the app's SQLite database through SQLiteAssetHelper at schema version 2. Every *DB class
 * here uses it, each passing the database name to the constructor.
 */
package com.taltelin.hohoapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {

    public static String DATABASE_NAME = "hoho.sqlite";
    private static final int DATABASE_VERSION = 2;
    private static String DB_PATH;
    public static boolean isCopying = true;
    Context context;

    /**
     * The name argument also overwrites the static DATABASE_NAME and DB_PATH, so they hold the
     * value from the most recent construction for every instance.
     */
    public DatabaseHelper(Context context, String DATABASE_NAME) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.DATABASE_NAME = DATABASE_NAME;
        DB_PATH = "/data/data/" + context.getPackageName() + "/databases/" + this.DATABASE_NAME;
    }

    /**
     * Moving up from any lower version adds a busimage text column to allroutes. dropTables is
     * then called, and its body is empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            String ADD_COULMN_BUS_IMAGE = "ALTER TABLE allroutes ADD COLUMN busimage text";
            db.execSQL(ADD_COULMN_BUS_IMAGE);
        }
        dropTables(db, oldVersion, newVersion);
    }

    public void createTables(SQLiteDatabase db, int oldpos, int newpos) {
    }

    public void dropTables(SQLiteDatabase db, int oldpos, int newpos) {

    }
}
