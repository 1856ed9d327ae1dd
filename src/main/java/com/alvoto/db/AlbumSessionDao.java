/*
 * Stores app session state in its own SQLite database: a flag table marking setup done, a table
 * for one album count and a table of photo counts keyed by album id. Every public method opens the
 * writable database, runs one statement or query and closes it again. Inserts append rows, so
 * callers must run the matching delete before storing a new count, or readers see whichever row
 * the cursor yields last.
 */
package com.alvoto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvoto.fotoAlbum.AlbumSession;

public class AlbumSessionDao extends SQLiteOpenHelper {

    private static final String LOG = AlbumSessionDao.class.getName();
    private String TAG = "leksi";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AlbumSession";

    private static final String TABLE_ALBUM_SESSION = "ALBUM_SESSION";
    private static final String TABLE_ALBUM_COUNT = "TABLE_ALBUM_COUNT";
    private static final String TABLE_PHOTO_COUNT = "TABLE_PHOTO_COUNT";

    private static final String IS_FIREBASE_CONFIGURED = "IS_FIREBASE_CONFIGURED";
    private static final String ALBUM_COUNT = "ALBUM_COUNT";
    private static final String PHOTO_COUNT = "PHOTO_COUNT";
    private static final String ALBUM_ID = "ALBUM_ID";

    /**
     * None of the three tables has a key, so repeated inserts build up duplicate rows.
     */
    private static final String CREATE_TABLE_ALBUM_SESSION = "CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM_SESSION + "( " + IS_FIREBASE_CONFIGURED + " NUMBER " + " )";
    private static final String CREATE_TABLE_ALBUM_COUNT = "CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM_COUNT + "( " + ALBUM_COUNT + " NUMBER " + " )";
    private static final String CREATE_TABLE_PHOTO_COUNT = "CREATE TABLE IF NOT EXISTS " + TABLE_PHOTO_COUNT + "( "+ ALBUM_ID+" TEXT, " + PHOTO_COUNT + " NUMBER " + " )";


    public AlbumSessionDao(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Fired when database created
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ALBUM_SESSION);
        db.execSQL(CREATE_TABLE_ALBUM_COUNT);
        db.execSQL(CREATE_TABLE_PHOTO_COUNT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the session table is dropped; onCreate recreates it, while its IF NOT EXISTS
        // clauses leave the count tables and their rows in place.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM_SESSION);
        onCreate(db);
    }

    public void insertFirebaseConfigured(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Each call adds another row; readers only test whether any row exists, so the stored
        // value 1 is never read back.
        db.execSQL("INSERT INTO "+TABLE_ALBUM_SESSION+" ("+IS_FIREBASE_CONFIGURED+") values (" + 1 + ") ");
        db.close();
    }

    public void insertAlbumCount(long album_count){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT INTO "+TABLE_ALBUM_COUNT+" ("+ALBUM_COUNT+") values (" + album_count + ") ");
        db.close();
    }

    public void deleteAlbumCount(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_ALBUM_COUNT);
        db.close();
    }

    public int getAlbumCount(){
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT "+ALBUM_COUNT+"  FROM " + TABLE_ALBUM_COUNT, null);
        // Keeps the value of the last row read, so with rows 3 and then 5 it returns 5; an empty
        // table gives 0.
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        db.close();
        return count;
    }

    public void insertPhotoCount(String album_id, long photo_count){
        SQLiteDatabase db = this.getWritableDatabase();
        // The album id is bound as a parameter; String.valueOf turns a null id into the text
        // "null", which then matches only that text.
        db.execSQL("INSERT INTO "+TABLE_PHOTO_COUNT+" ("+ALBUM_ID+","+PHOTO_COUNT+") values (?," + photo_count + ") ", new Object[] {String.valueOf(album_id)});
        db.close();
    }

    public void deletePhotoCount(String album_id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row for that album, including duplicates left by earlier inserts.
        db.execSQL("DELETE FROM "+TABLE_PHOTO_COUNT + " WHERE "+ALBUM_ID + " =?", new Object[] {String.valueOf(album_id)});
        db.close();
    }

    public int getPhotoCount(String album_id){
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT "+PHOTO_COUNT+"  FROM " + TABLE_PHOTO_COUNT+" WHERE "+ALBUM_ID+"=?", new String[] {String.valueOf(album_id)});
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        db.close();
        return count;
    }

    public void loadAlbumSession(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT " + IS_FIREBASE_CONFIGURED + "  FROM " + TABLE_ALBUM_SESSION, null);
        while (c.moveToNext()) {
            // Called once per row, so any stored flag row marks the session configured, and an
            // empty table leaves AlbumSession untouched.
            AlbumSession.setFirebaseAlreadyConfigured();
        }
        c.close();
        db.close();
    }

    public boolean isFirebaseAlreadyConfigured(){
        boolean isFirebaseConfigured = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT "+IS_FIREBASE_CONFIGURED+"  FROM " + TABLE_ALBUM_SESSION, null);
        while (c.moveToNext()) {
            isFirebaseConfigured = true;
        }
        c.close();
        db.close();

        return isFirebaseConfigured;
    }
}
