package com.norlavex.socialization.mycard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of MyCard orders that the server has not confirmed yet (table "Mycard", one row per
 * authCode).
 */
public class MyCardDBManager {

    private static final String DB_NAME = "egls_ags_mycard.db";
    private static final int DB_VERSION = 1;

    private final DBHelper mDBHelper;
    private final SQLiteDatabase mDatabase;

    public MyCardDBManager(Context context) {
        mDBHelper = new DBHelper(context);
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Inserts the row, replacing the one with the same authCode.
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
            db.execSQL("CREATE TABLE IF NOT EXISTS Mycard (authCode TEXT PRIMARY KEY, amount TEXT, "
                    + "myCardTradeNo TEXT, facTradeSeq TEXT, currency TEXT, myCardType TEXT, promoCode TEXT, "
                    + "payResult TEXT, paymentType TEXT, returnCode TEXT, returnMsg TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
