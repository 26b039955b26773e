package com.norlavex.socialization.onestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of consumed OneStore purchases that the server has not confirmed yet (table
 * "OneStore", one row per txid).
 */
public class OneStoreDBManager {

    private static final String DB_NAME = "egls_ags_onestore.db";
    private static final int DB_VERSION = 1;

    private final DBHelper mDBHelper;
    private final SQLiteDatabase mDatabase;

    public OneStoreDBManager(Context context) {
        mDBHelper = new DBHelper(context);
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Inserts the row, replacing the one with the same txid.
     */
    public void tableReplace(String table, String nullColumnHack, ContentValues values) {
        mDatabase.replace(table, nullColumnHack, values);
    }

    public void tableDelete(String table, String whereClause, String[] whereArgs) {
        mDatabase.delete(table, whereClause, whereArgs);
    }

    /**
     * All rows of the table.
     */
    public Cursor tableSelect(String table) {
        return mDatabase.query(table, null, null, null, null, null, null);
    }

    public void closeDB() {
        mDBHelper.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS OneStore (txid TEXT PRIMARY KEY, receipt TEXT, "
                    + "time TEXT, orderId TEXT, appId TEXT, sandbox TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
