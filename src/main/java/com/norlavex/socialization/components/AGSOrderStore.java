package com.norlavex.socialization.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the orders of one payment channel that the server has not confirmed yet: one
 * database with one table, whose primary key makes tableReplace replace a row.
 */
public class AGSOrderStore {

    private static final int DB_VERSION = 1;

    private final DBHelper mDBHelper;
    private final SQLiteDatabase mDatabase;

    protected AGSOrderStore(Context context, String dbName, String createTableSql) {
        mDBHelper = new DBHelper(context, dbName, createTableSql);
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Inserts the row, replacing the one with the same primary key.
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

        private final String createTableSql;

        DBHelper(Context context, String dbName, String createTableSql) {
            super(context, dbName, null, DB_VERSION);
            this.createTableSql = createTableSql;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
