/*
 * Stores wallpaper file paths keyed by a type string in one two-column SQLite table managed by
 * SQLiteOpenHelper. Insert and delete each open the writable database, run a statement with bound
 * arguments and close it, while getPath reads back a path for a type. Nothing limits a type to one
 * row, so callers that want to replace a path delete before inserting.
 */
package com.brivano.android.mvc.conversation.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class WallpaperDAO extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "DB_WALLPAPER";
    private static final int DATABASE_VERSION = 1;
    private static final String LOG = "leksi";
    private static final String TABLE_WALLPAPER = "WALLPAPER";

    private static final String TYPE = "TYPE";
    private static final String PATH = "PATH";


    /**
     * Has no key or unique constraint, so inserting the same TYPE twice leaves two rows.
     */
    private static final String CREATE_TABLE_WALLPAPER = "CREATE TABLE IF NOT EXISTS " + TABLE_WALLPAPER
            + "( " + TYPE + " TEXT, "+ PATH + " TEXT " +" )";

    public WallpaperDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_WALLPAPER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }


    public void insertWallpaper(String type, String path){
    try{
        SQLiteDatabase database=getWritableDatabase();
        // Values go in as bind arguments; String.valueOf turns a null argument into the text
        // "null" rather than SQL NULL.
        database.execSQL("INSERT INTO "+TABLE_WALLPAPER+" (" +
                TYPE+","+PATH+") "

                +"VALUES(?,? )", new Object[]{String.valueOf(type), String.valueOf(path)});
            database.close();
    }catch (SQLiteException sx){
        sx.printStackTrace();
    }
    }
    public void deleteWallpaper(String type){
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_WALLPAPER+" WHERE "+TYPE+" =?", new Object[]{String.valueOf(type)});
            db.close();

        }catch (SQLiteException sx){
            sx.printStackTrace();
        }
    }

    public String getPath(String type){
        // Not wrapped in a try, so an SQLiteException from opening or querying reaches the caller.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT "+PATH+"  FROM "+TABLE_WALLPAPER+
                " WHERE  "+TYPE+" =?",new String[]{String.valueOf(type)});
        String path =null;
        // Each row overwrites path, so with duplicate types the result is the last row the cursor
        // returns; when there are no rows it stays null.
        while (c.moveToNext()){
            path = c.getString(0);
        }
        c.close();
        db.close();
        return path;
    }

}
