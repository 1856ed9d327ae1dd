/*
 * Keeps one app version code string in a one-column SQLite table named TABLE_VERSION, inside the
 * versionDB database. Callers clear the table with deleteVersion, write with insertVersion and
 * read with getVersion. Each of these opens a writable database and closes it again before
 * returning.
 */
package com.brivano.android.mvc.main.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VersionDao extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    private String TAG = "leksi";

    // Database Name
    private static final String DATABASE_NAME = "versionDB";

    // Version table name
    private static final String TABLE_VERSION = "TABLE_VERSION";

    // Version table column names
    private static final String VERSION_CODE = "VERSION_CODE";

    // Creating Tables
    private static final String CREATE_TABLE_VERSION = "CREATE TABLE IF NOT EXISTS " + TABLE_VERSION + "( "
            + VERSION_CODE + " TEXT )";

    /**
     * Passes version 1 to the helper, so onUpgrade runs only once this constant is raised above
     * the version stored on the device.
     */
    public VersionDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_VERSION);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so any stored version code is lost
        // and getVersion returns null until the next insert.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION);
        onCreate(db);
    }

    public void createTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        // IF NOT EXISTS lets this run on a database that already has the table without raising an
        // error.
        db.execSQL(CREATE_TABLE_VERSION);
        db.close();
    }

    /**
     * Adds a row without removing earlier ones, so two inserts with no delete between them leave
     * two rows.
     */
    public void insertVersion(String versionCode) {

        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + TABLE_VERSION + " ("
                + VERSION_CODE + " ) VALUES(? )";
        db.execSQL(sql, new Object[]{versionCode});
        db.close();
    }

    public void deleteVersion() {

        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_VERSION;
        db.execSQL(sql);
        db.close();
    }

    public String getVersion() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT " + VERSION_CODE + " "
                + " FROM " + TABLE_VERSION;
        Cursor c = db.rawQuery(selectQuery, null);
        String versionCode = null;

        // Each row overwrites versionCode, so the result is the last row the cursor visits; with
        // no rows it stays null.
        while (c.moveToNext()) {
            versionCode = c.getString(0);
        }
        c.close();
        db.close();
        return versionCode;
    }
}
